/*
 * Lists documents from the web server in a five-column grid inside a pull-to-refresh scroll view,
 * loading 25 per page. Pulling down reloads page 1 and pulling up appends the next page until the
 * server's maxPageIndex is reached. The download button starts a background looper thread. It
 * queues one message per checked document, then a stop message, and each file's body is streamed
 * to local storage. Progress and status changes are posted back through mHandler, so
 * mFileResources and the adapter built over it are only touched from that handler's thread.
 * initPullToRefresh must run before loadFileData, because the response handler uses the adapter.
 */
package com.quatenex.nuttywke.android.activity.fragment.record.RecordFile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.quatenex.littleapple.http.okhttp.DownloadResponseListener;
import com.quatenex.littleapple.http.okhttp.OkHttpLoadHelper;
import com.quatenex.littleapple.http.voghttp.HttpClientRequest;
import com.quatenex.littleapple.utils.ContextUtils;
import com.quatenex.littleapple.utils.DateUtils;
import com.quatenex.littleapple.utils.SecurityUtils;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.uuid.UUIDUtils;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.BaseFragment;
import com.quatenex.nuttywke.android.adapter.IntnetFileAdapter;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.RecordGridItemDecoration;
import com.quatenex.nuttywke.android.customview.pulltoreflash.ILoadingLayout;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshBase;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshScrollView;
import com.quatenex.nuttywke.android.customview.record.RecordFile;
import com.quatenex.nuttywke.android.entity.FileResource;
import com.quatenex.nuttywke.android.model.FileResourceModel;
import com.quatenex.nuttywke.android.util.FileUtil;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okio.BufferedSource;
import okio.Okio;
import okio.Sink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFileFragment extends BaseFragment {

    public static final String TAG = "AddFileFragment";

    /**
     * Page requested by the next call and checked when its answer arrives; page 1 means the list
     * is replaced rather than extended.
     */
    private int currentPageIndex = 1;
    /**
     * Set from the server's "maxPageIndex" and zero until the first good answer, so a pull-up
     * before then fails the check in onPullUpToRefresh and does nothing.
     */
    private int maxPageIndex;

    /**
     * Non-null while a download thread is running; the button starts a new thread only when this
     * is null, and the thread clears it when it reads its stop message.
     */
    private DownLoadFileTask mDownLoadFileTask;

    @Bind(R.id.no_net)
    RelativeLayout noNetLayout;
    @Bind(R.id.record_back)
    ImageButton BackBtn;
    @Bind(R.id.record_download)
    TextView downloadBtn;

    @Bind(R.id.record_add_PullToRefreshScrollView)
    PullToRefreshScrollView mPullToRefreshScrollView;
    @Bind(R.id.record_add_RecyclerView)
    RecyclerView mRecyclerView;
    @Bind(R.id.record_add_no_file)
    View emptyView;

    private IntnetFileAdapter mIntnetFileAdapter;

    /**
     * Shared with the adapter: the adapter is built over this list, so entries are cleared and
     * added in place rather than replacing the list.
     */
    private List<FileResource> mFileResources = new ArrayList<>();

    /**
     * Bound to the looper of the thread that constructs the fragment; the download thread posts
     * every adapter update through it.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_addfile, container, false);
        ButterKnife.bind(this, view);
        initTitleView();
        // Without a network, checkNet shows the no-network layout, and a later tap on that layout
        // runs the same setup and first load.
        if (checkNet()) {
            noNetLayout.setVisibility(View.GONE);
            initPullToRefresh();
            loadFileData(1);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the list requests added under TAG in loadFileData, so their listeners do not run
        // after the fragment is paused.
        HttpClientRequest.getInstance(mMainActivity).cancelAllRequests(TAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onBackPressed() {
        mMainActivity.showFragment("SelectFileFragment");
        return true;
    }

    /**
     * The back button and the back key both switch to the same fragment.
     */
    private void initTitleView() {
        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.showFragment("SelectFileFragment");
            }
        });
        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNet()) {
                    noNetLayout.setVisibility(View.GONE);
                    // Only one download thread at a time: a second press while one runs does
                    // nothing, and documents checked meanwhile wait for the next press after it
                    // ends.
                    if (hasSelectFileResources()) {
                        if (mDownLoadFileTask == null) {
                            mDownLoadFileTask = new DownLoadFileTask();
                            mDownLoadFileTask.start();
                        }
                    } else {
                        ToastUtils.displayTextShort(mMainActivity, "请选择一个文档下载。");
                    }
                }
            }
        });
    }

    /**
     * Stops at the first checked document; an empty list gives false.
     */
    private boolean hasSelectFileResources() {
        boolean hasChecked = false;
        for (FileResource fileResource : mFileResources) {
            if (fileResource.isCheck()) {
                hasChecked = true;
                break;
            }
        }
        return hasChecked;
    }

    /**
     * Stores the page first because getParams reads currentPageIndex when the request is sent, and
     * the listener reads it when the answer arrives.
     */
    private void loadFileData(int pageIndex) {
        currentPageIndex = pageIndex;
        // A pull gesture has already put the view into refreshing, so the indicator is only forced
        // on for a page-1 load started from code.
        if (!mPullToRefreshScrollView.isRefreshing() && currentPageIndex == 1) {
            mPullToRefreshScrollView.setRefreshing(true);
        }
        StringRequest fileRequest = new StringRequest(com.android.volley.Request.Method.POST, websiteConfig.getWebServerUrl() + "getFileForIos.htm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LogUtils.debug(response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            // When "result" is false, "message" holds error text instead of the
                            // file array, and that text is shown in a toast.
                            if (jsonObject.getBoolean("result")) {
                                List<FileResource> files = new ArrayList<>();
                                JSONArray ja = jsonObject.getJSONArray("message");
                                maxPageIndex = jsonObject.getInt("maxPageIndex");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject fileJson = ja.getJSONObject(i);
                                    FileResource fileResource = new FileResource();
                                    // The id is generated locally on each load, so the same server
                                    // file gets a new id, and later a new local file name, each
                                    // time it is listed.
                                    fileResource.setId(UUIDUtils.createId());
                                    fileResource.setName(fileJson.getString("fileName"));
                                    fileResource.setType(fileJson.getString("matterFormat"));
                                    // The server path is kept as both path and url; downLoadFile
                                    // requests the path.
                                    fileResource.setPath(fileJson.getString("path"));
                                    fileResource.setUrl(fileJson.getString("path"));
                                    files.add(fileResource);
                                }
                                if (currentPageIndex == 1) {
                                    mFileResources.clear();
                                }
                                mFileResources.addAll(files);
                                // Example: maxPageIndex 3 and page 3 loaded leaves only pull-down
                                // enabled; page 2 of 3 keeps both directions.
                                if (currentPageIndex >= maxPageIndex) {
                                    mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                                updateIsShowRecyclerview();
                                mIntnetFileAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.displayTextShort(mMainActivity, jsonObject.getString("message"));
                            }
                            // Ends the refresh indicator whether the server answered true or
                            // false.
                            mPullToRefreshScrollView.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("获取文档信息失败" + error.toString());
                ToastUtils.displayTextShort(mMainActivity, "获取文档信息失败");
                mPullToRefreshScrollView.onRefreshComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // auth is the MD5 of userId, random and time joined with no separator; userId "7"
                // and random "42" hash the text "742" followed by the time string.
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("userId", NuttywkeApplication.getLoginUser(mMainActivity).getId());
                // nextInt(100) gives a value from 0 to 99.
                hashMap.put("random", String.valueOf(new Random().nextInt(100)));
                hashMap.put("time", DateUtils.date2StringBySecond(new Date()));
                hashMap.put("auth", SecurityUtils.encodeByMD5(hashMap.get("userId") + hashMap.get("random") + hashMap.get("time")));
                hashMap.put("pageIndex", "" + currentPageIndex);
                // Fixed page size: each page request asks for 25 documents.
                hashMap.put("pageNumber", "25");
                return hashMap;
            }
        };
        HttpClientRequest.getInstance(mMainActivity).addRequest(fileRequest, TAG);
    }

    /**
     * Also runs again from the no-network tap, which builds a new adapter over the same list each
     * time.
     */
    private void initPullToRefresh() {
        mIntnetFileAdapter = new IntnetFileAdapter(mMainActivity, mFileResources);
        mRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 5));
        mRecyclerView.setAdapter(mIntnetFileAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new RecordGridItemDecoration(mMainActivity));

        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);

        // The proxy for (true, false) holds the labels shown at the top for pull-down; (false,
        // true) holds the ones shown at the bottom for pull-up.
        ILoadingLayout startLabels = mPullToRefreshScrollView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新数据");// 刷新时
        startLabels.setReleaseLabel("松开立即刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPullToRefreshScrollView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多数据");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载更多数据");// 加载时
        endLabels.setReleaseLabel("松开加载更多数据");// 上拉达到一定距离时，显示的提示

        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                String label = android.text.format.DateUtils.formatDateTime(
                        mMainActivity.getApplicationContext(), System.currentTimeMillis(),
                        android.text.format.DateUtils.FORMAT_SHOW_TIME
                                | android.text.format.DateUtils.FORMAT_SHOW_DATE
                                | android.text.format.DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadFileData(1);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Guards against asking for pages past the last one; loadFileData also switches
                // the mode so pull-up is disabled on the last page.
                if (currentPageIndex < maxPageIndex) {
                    String label = android.text.format.DateUtils.formatDateTime(
                            mMainActivity.getApplicationContext(), System.currentTimeMillis(),
                            android.text.format.DateUtils.FORMAT_SHOW_TIME
                                    | android.text.format.DateUtils.FORMAT_SHOW_DATE
                                    | android.text.format.DateUtils.FORMAT_ABBREV_ALL);

                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                    loadFileData(currentPageIndex + 1);
                }
            }
        });
    }

    /**
     * Runs on the download thread and blocks until the whole file is written or the request fails.
     */
    private void downLoadFile(final FileResource fileResource) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Status changes are posted to mHandler so the list item and adapter change only
                // on that handler's thread.
                fileResource.setStatus(RecordFile.Status.DOWNLOADING);
                mIntnetFileAdapter.notifyItemChanged(mFileResources.indexOf(fileResource));
            }
        });

        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(fileResource.getPath())
                .build();
        try {
            // The helper attaches the listener to the client, so progress fires while the body is
            // read below, not when execute returns.
            com.squareup.okhttp.Response response = OkHttpLoadHelper.addDownloadResponseListener(okHttpClient, new DownloadResponseListener() {
                @Override
                public void onResponseDownload(long bytesRead, long contentLength, boolean done) {
                    // Percentage of bytes read: 512 of 2048 bytes gives 100 * 512 / 2048 = 25.
                    int progress = (int) (100 * bytesRead / contentLength);
                    // Only a rise in the percentage posts an update, so each file posts at most
                    // one update per percent.
                    if (progress > fileResource.getProgress()) {
                        fileResource.setProgress(progress);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mIntnetFileAdapter.notifyItemChanged(mFileResources.indexOf(fileResource));
                            }
                        });
                    }
                }
            }).newCall(request).execute();
            Sink fileSink = null;
            try {
                // An error answer (such as 404) is no document.
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                BufferedSource bufferedSource = response.body().source();
                // Target name is FILE_PATH plus id, a dot and the type; id "ab" with type "pdf"
                // writes "ab.pdf" there.
                fileSink = Okio.sink(new File(StorageDirectory.FILE_PATH + fileResource.getId() + "." + fileResource.getType()));
                bufferedSource.readAll(fileSink);
            } finally {
                // Both the file and the response body are closed even when the status check or the
                // copy throws.
                FileUtil.close(fileSink);
                FileUtil.close(response.body());
            }
            LogUtils.debug("下载完成");
            // The document is recorded only after its file has been fully written.
            FileResourceModel.instance(mMainActivity).addFileResource(fileResource);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    fileResource.setStatus(RecordFile.Status.DOWNLOADED);
                    mIntnetFileAdapter.notifyItemChanged(mFileResources.indexOf(fileResource));
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.debug("请求失败");
            // On failure the DOWNLOADING status posted earlier is left as it is.
            ToastUtils.displayTextShort(mMainActivity, "下载失败！");
        }
    }

    /**
     * Gives the empty view 90% of the screen height, so 1920 pixels gives 1920 * 90 / 100 = 1728.
     * Then it shows either that view or the grid, depending on whether the adapter holds any
     * items.
     */
    public void updateIsShowRecyclerview() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        layoutParams.height = NuttywkeApplication.screenHeight * 90 / 100;
        emptyView.setLayoutParams(layoutParams);
        if (mIntnetFileAdapter.getItemCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true when a network is present; otherwise it shows the no-network layout and toast
     * and sets a tap listener that retries the setup once a network appears.
     */
    private boolean checkNet() {
        boolean result = false;
        if (ContextUtils.hasNetwork(mMainActivity)) {
            result = true;
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextUtils.hasNetwork(mMainActivity)) {
                        noNetLayout.setVisibility(View.GONE);
                        initPullToRefresh();
                        loadFileData(1);
                    }
                }
            });
            ToastUtils.displayTextShort(mMainActivity, "网络未连接，请检查您的网络");
        }
        return result;
    }

    /**
     * A looper thread that runs the downloads one at a time, in the order the checked documents
     * appear in the list.
     */
    class DownLoadFileTask extends Thread {

        private Handler mDownLoadHandler;

        @Override
        public void run() {
            // The looper must exist before the Handler is built, so the Handler binds to this
            // thread and not to the main one.
            Looper.prepare();
            mDownLoadHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // arg1 1 carries a document to download and arg1 2 ends the thread. quitSafely
                    // still delivers the messages already queued, and the stop message is sent
                    // last.
                    if (msg.arg1 == 1) {
                        downLoadFile((FileResource) msg.obj);
                    } else if (msg.arg1 == 2) {
                        mDownLoadHandler.getLooper().quitSafely();
                        mDownLoadFileTask = null;
                    }
                    super.handleMessage(msg);
                }
            };
            // The scan runs on mHandler's thread, the same one that changes the list, and it is
            // posted only after mDownLoadHandler exists.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mFileResources.size(); i++) {
                        FileResource fileResource = mFileResources.get(i);
                        // Only checked documents still in SELECT are queued. Marking them WAIT
                        // keeps them from being queued again by a later press.
                        if (fileResource.getStatus() == RecordFile.Status.SELECT && fileResource.isCheck()) {
                            fileResource.setStatus(RecordFile.Status.WAIT);
                            Message message = new Message();
                            message.arg1 = 1;
                            // The document itself: a refresh may change the list before it is downloaded.
                            message.obj = fileResource;
                            mDownLoadHandler.sendMessage(message);
                            mIntnetFileAdapter.notifyItemChanged(mFileResources.indexOf(fileResource));
                        }
                    }
                    Message message = new Message();
                    message.arg1 = 2;
                    mDownLoadHandler.sendMessage(message);
                }
            });
            // Blocks here and handles the queued messages until the stop message quits the looper.
            Looper.loop();
        }
    }
}
