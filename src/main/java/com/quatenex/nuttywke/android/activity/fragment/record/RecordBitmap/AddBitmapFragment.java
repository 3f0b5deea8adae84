/*
 * Shows a paged grid of the user's cloud pictures, lets the user check some, and downloads the
 * checked ones into the local image directory. Pages come from POST requests on the shared Volley
 * queue. Page 1 replaces mBitmapResources and later pages append to it. The grid adapter is built
 * on that same list, so each change is followed by a notify call. Downloads run one picture per
 * message on a DownLoadPictureTask worker thread with its own Looper, and every status or progress
 * change is posted back through mHandler.
 */
package com.quatenex.nuttywke.android.activity.fragment.record.RecordBitmap;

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
import com.quatenex.nuttywke.android.adapter.IntnetBitmapAdapter;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.RecordGridItemDecoration;
import com.quatenex.nuttywke.android.customview.pulltoreflash.ILoadingLayout;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshBase;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshScrollView;
import com.quatenex.nuttywke.android.customview.record.RecordBitmap;
import com.quatenex.nuttywke.android.entity.BitmapResource;
import com.quatenex.nuttywke.android.model.BitmapResourceModel;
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

import okio.Okio;
import okio.Sink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名 AddBitmapFragment.java
 * 说明 添加图片的碎片
 */
public class AddBitmapFragment extends BaseFragment
{

    @Bind(R.id.record_download) TextView downloadBtn;
    @Bind(R.id.record_back)ImageButton BackBtn;

    @Bind(R.id.no_net) RelativeLayout noNetLayout;

    @Bind(R.id.record_add_PullToRefreshScrollView) PullToRefreshScrollView mPullToRefreshScrollView;
    @Bind(R.id.record_add_RecyclerView) RecyclerView mRecyclerView;
    @Bind(R.id.record_add_no_file)View emptyView;

    /**
     * Created in initPullToRefresh over mBitmapResources itself, so it stays null until a network
     * check passes.
     */
    private IntnetBitmapAdapter mIntnetBitmapAdapter;

    /**
     * Page last requested; getParams reads it when the request body is built, and the pull-up
     * handler adds one to it.
     */
    private int currentPageIndex = 1;
    /**
     * Last page number reported by the server; it stays 0 until the first successful response.
     */
    private int maxPageIndex;

    /**
     * Worker threads get items from this list only through messages; every indexOf on it runs
     * inside a runnable posted to mHandler.
     */
    private List<BitmapResource> mBitmapResources = new ArrayList<>();

    /**
     * Bound to the Looper of the thread that constructs the fragment; the worker posts all adapter
     * updates through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Non-null while a download worker is alive; the download button starts a new one only when it
     * is null, and the worker clears it when it quits.
     */
    private DownLoadPictureTask mDownLoadPictureTask;
    /**
     * Tag for the Volley requests, so that onPause can cancel them together.
     */
    public static final String TAG = "AddBitmapFragment";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_record_addbitmap, container, false);
        // Views must be bound before initTitleView and checkNet touch them.
        ButterKnife.bind(this , view);
        initTitleView();
        // Without a network, the grid is set up only later, when a tap on the no-net layout finds
        // a network.
        if(checkNet())
        {
            noNetLayout.setVisibility(View.GONE);
            initPullToRefresh();
            loadPictureData(1);
        }

        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cancels the page requests added under TAG.
        HttpClientRequest.getInstance(mMainActivity).cancelAllRequests(TAG);

    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onBackPressed()
    {
        // Reports the back press as handled after switching to the selection fragment.
        mMainActivity.showFragment("SelectBitmapFragment");
        return true;
    }

    /**
     * 初始化TitleView
     */
    private void initTitleView()
    {
        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.showFragment("SelectBitmapFragment");
            }
        });

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click rechecks the network. With no picture checked it only shows a toast,
                // and while a worker is still running it does nothing more.
                if(checkNet())
                {
                    noNetLayout.setVisibility(View.GONE);
                    if(!hasSelectBitmapResources())
                    {
                        ToastUtils.displayTextShort(mMainActivity , "请选择一张图片下载。");
                    }else
                    {
                        //执行下载
                        if(mDownLoadPictureTask == null)
                        {
                            mDownLoadPictureTask = new DownLoadPictureTask();
                            mDownLoadPictureTask.start();
                        }
                    }
                }
            }
        });
    }

    /**
     * 判断是否有选中的图片
     * @return 若有返回true
     */
    private boolean hasSelectBitmapResources()
    {
        // Returns true on the first checked item; an empty list gives false.
        for(BitmapResource bitmapResource : mBitmapResources)
        {
            if(bitmapResource.isCheck())return true;
        }
        return false;
    }

    /**
     * 加载图片数据
     * @param pageIndex 页码
     */
    private void loadPictureData(int pageIndex)
    {
        // Stored before the request exists, because getParams reads it when Volley builds the
        // body.
        currentPageIndex = pageIndex;
        // The spinner is forced on only for page 1 when no pull is already refreshing, as on the
        // first load from onCreateView.
        if(!mPullToRefreshScrollView.isRefreshing()&&currentPageIndex == 1){
            mPullToRefreshScrollView.setRefreshing(true);
        }

        StringRequest pictureRequest = new StringRequest(com.android.volley.Request.Method.POST , websiteConfig.getWebServerUrl() + "getPictureForIos.htm", new Response.Listener<String>() {
            @Override
            public void onResponse(String response)
            {
                LogUtils.debug(response);
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // A false result carries an error text in message instead of the picture
                    // array.
                    if(jsonObject.getBoolean("result"))
                    {
                        List<BitmapResource> bitmaps = new ArrayList<BitmapResource>();
                        JSONArray jsonArray = jsonObject.getJSONArray("message");
                        maxPageIndex = jsonObject.getInt("maxPageIndex");
                        for(int i = 0 ; i < jsonArray.length() ; i ++)
                        {
                            JSONObject pictureJson = jsonArray.getJSONObject(i);
                            BitmapResource bitmapResource = new BitmapResource();
                            // Each item gets a fresh local id, which later names the saved file in
                            // getImageFile.
                            bitmapResource.setId(UUIDUtils.createId());
                            bitmapResource.setName(pictureJson.getString("fileName"));
                            bitmapResource.setType(pictureJson.getString("matterFormat"));
                            bitmapResource.setPath(pictureJson.getString("path"));
                            bitmapResource.setUrl(pictureJson.getString("path"));
                            bitmaps.add(bitmapResource);
                        }

                        // Loading page 1 and then page 2, with 30 items each, leaves 60 items.
                        if(currentPageIndex == 1)
                        {
                            mBitmapResources.clear();
                        }

                        mBitmapResources.addAll(bitmaps);

                        // With maxPageIndex 3, pages 1 and 2 keep pull-up enabled (BOTH), and page
                        // 3 leaves only pull-down.
                        if(currentPageIndex >= maxPageIndex){
                            //如果当前下载的页数大于最大的页数则不能再上拉加载更多
                            mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else
                        {   //否则可以
                            mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        updateIsShowRecyclerview();
                        mIntnetBitmapAdapter.notifyDataSetChanged();

                    }else
                    {
                        ToastUtils.displayTextShort(mMainActivity , jsonObject.getString("message"));
                    }
                    // Ends the spinner in both the success case and the false-result case.
                    mPullToRefreshScrollView.onRefreshComplete();
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
           
        } ,new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("获取云图片信息失败" + error.toString());
                ToastUtils.displayTextShort(mMainActivity , "获取云图片信息失败");
                mPullToRefreshScrollView.onRefreshComplete();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String , String> hashMap = new HashMap<String, String>();
                hashMap.put("userId" , NuttywkeApplication.getLoginUser(mMainActivity).getId());
                hashMap.put("random" , String.valueOf(new Random().nextInt(100)));
                hashMap.put("time"  , DateUtils.date2StringBySecond(new Date()));
                // auth is the MD5 of userId, random and time joined in that order, so the values
                // sent must be the ones hashed; random runs from 0 to 99.
                hashMap.put("auth" , SecurityUtils.encodeByMD5((hashMap.get("userId") + hashMap.get("random") + hashMap.get("time"))));
                // Read at send time, so it matches the page set in loadPictureData; each page asks
                // for 30 items.
                hashMap.put("pageIndex" , currentPageIndex +"");
                hashMap.put("pageNumber" , "30");	
                return hashMap;
            }

        };
        // The listeners run later, after loadPictureData has returned.
        HttpClientRequest.getInstance(mMainActivity).addRequest(pictureRequest , TAG); 
       
    }

    /**
     * 初始化RecyclerView
     */
    private void initPullToRefresh()
    {
        // Because the adapter is built on this fragment's list, changes to mBitmapResources show
        // after a notify call.
        mIntnetBitmapAdapter = new IntnetBitmapAdapter(mMainActivity , mBitmapResources);
        // Five columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity , 5));
        mRecyclerView.setAdapter(mIntnetBitmapAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.addItemDecoration(new RecordGridItemDecoration(mMainActivity));
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mPullToRefreshScrollView.getLoadingLayoutProxy(true , false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新数据");
        startLabels.setReleaseLabel("松开立即刷新");


        ILoadingLayout endLabels = mPullToRefreshScrollView.getLoadingLayoutProxy(false , true);
        endLabels.setPullLabel("上拉加载更多数据");
        endLabels.setRefreshingLabel("正在加载更多数据");
        endLabels.setReleaseLabel("松开加载更多数据");

        // Pull-down always reloads page 1; pull-up loads the next page only while currentPageIndex
        // is below maxPageIndex.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                // Stamps the header with the current date and time in abbreviated form before
                // loading.
                String label = android.text.format.DateUtils.formatDateTime(mMainActivity.getApplicationContext() , System.currentTimeMillis(), android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadPictureData(1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
            {
                if(currentPageIndex < maxPageIndex)
                {
                    String label = android.text.format.DateUtils.formatDateTime(mMainActivity.getApplicationContext() , System.currentTimeMillis(), android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                    loadPictureData(currentPageIndex + 1);
                }
            }
        });

    }

    /**
     * 下载图片
     * @param bitmapResource 要下载的图片
     */
    private void downLoadPicture(final BitmapResource bitmapResource)
    {
        // Runs on the worker thread, so adapter changes are posted to mHandler, and indexOf is
        // looked up there because the list may have changed.
        mHandler.post(new Runnable() {
            @Override
            public void run()
            {
                bitmapResource.setStatus(RecordBitmap.Status.DOWNLOADING);
                mIntnetBitmapAdapter.notifyItemChanged(mBitmapResources.indexOf(bitmapResource));
            }
        });


        OkHttpClient okHttpClient = new OkHttpClient();
        // getPath holds the server's path field, used directly as the download URL.
        Request request = new Request.Builder().url(bitmapResource.getPath()).build();

        try {
            DownloadResponseListener downloadResponseListener = new DownloadResponseListener() {
                @Override
                public void onResponseDownload(long bytesRead, long contentLength, boolean done)
                {
                    // For example, 512 of 2048 bytes gives 25; an update is posted only when the
                    // percentage rises, so a picture posts at most about 100 of them.
                    int progress = (int) ((bytesRead * 100) / contentLength); //转换成0-100
                    if(progress > bitmapResource.getProgress())
                    {
                        bitmapResource.setProgress(progress);
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mIntnetBitmapAdapter.notifyItemChanged(mBitmapResources.indexOf(bitmapResource));
                            }
                        });
                    }
                }
            };

            File imageFile = getImageFile(bitmapResource);
            OkHttpClient clientProgress = OkHttpLoadHelper.addDownloadResponseListener(okHttpClient, downloadResponseListener);
            // execute blocks this worker thread until the response arrives, which is why downloads
            // stay off the mHandler thread.
            com.squareup.okhttp.Response response = clientProgress.newCall(request).execute();
            Sink imageSink = null;
            try
            {
                // An error answer (such as 404) is no picture.
                if(!response.isSuccessful())
                {
                    throw new IOException("HTTP " + response.code());
                }
                // Streams the whole body into the file; the finally block closes both the file
                // sink and the body even when reading fails.
                imageSink = Okio.sink(imageFile);
                response.body().source().readAll(imageSink);
            } finally
            {
                FileUtil.close(imageSink);
                FileUtil.close(response.body());
            }
            LogUtils.debug("下载完成");
            // The picture is added to the local model only after the file has been fully written.
            BitmapResourceModel.instance(mMainActivity).addBitmapResource(bitmapResource);
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    bitmapResource.setStatus(RecordBitmap.Status.DOWNLOADED);
                    mIntnetBitmapAdapter.notifyItemChanged(mBitmapResources.indexOf(bitmapResource));
                }
            });
        } catch (IOException e)
        {
            // A non-success status, a type rejected by getImageFile or an I/O failure all end up
            // here.
            e.printStackTrace();
            LogUtils.debug("请求失败");
            ToastUtils.displayTextShort(mMainActivity , "下载失败！");
        }
    }

    /**
     * 获取图片在本地图片目录中的保存文件
     * @param bitmapResource 图片资源
     * @return 保存文件
     * @throws IOException 文件不在图片目录中时抛出
     */
    private File getImageFile(BitmapResource bitmapResource) throws IOException
    {
        // For example, id abc and type png give IMAGE_PATH followed by abc.png.
        File imageFile = new File(StorageDirectory.IMAGE_PATH + bitmapResource.getId() + "." + bitmapResource.getType());
        // imageDir is the canonical directory that a file named only by the id would sit in. A
        // type holding a separator, such as a/b, puts the file one level deeper, so the two
        // parents differ and the file is rejected.
        File imageDir = new File(StorageDirectory.IMAGE_PATH + bitmapResource.getId()).getCanonicalFile().getParentFile();
        File parent = imageFile.getCanonicalFile().getParentFile();
        // imageDir is null only when the canonical id path has no parent.
        if(imageDir == null || !imageDir.equals(parent))
        {
            throw new IOException("Invalid image file type: " + bitmapResource.getType());
        }
        return imageFile;
    }

    /**
     * 判断是否要显示空布局
     */
    public void updateIsShowRecyclerview()
    {
        FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams)emptyView.getLayoutParams();
        // Sized to 90% of the screen height, for example 1728 for a screen height of 1920.
        mLayoutParams.height = NuttywkeApplication.screenHeight * 90 / 100;
        emptyView.setLayoutParams(mLayoutParams);

        // Exactly one of the empty view and the grid is shown.
        if(mIntnetBitmapAdapter.getItemCount() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else
        {
            emptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 检测网络，若没有网络显示无网络布局
     * @return  若有网络返回true
     */
    private boolean checkNet()
    {
        // Each failed check sets the retry listener again. A tap retries only once a network is
        // present, and then builds the grid and loads page 1.
        if(!ContextUtils.hasNetwork(mMainActivity))
        {
            noNetLayout.setVisibility(View.VISIBLE);
            noNetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextUtils.hasNetwork(mMainActivity)) {
                        noNetLayout.setVisibility(View.GONE);
                        initPullToRefresh();
                        loadPictureData(1);
                    }
                }
            });
            ToastUtils.displayTextShort(mMainActivity, "网络未连接，请检查您的网络");
            return false;
        }
        return true;
    }

    /**
     * 类名 DownLoadPictureTask.java
     * 说明 专用于后台下载资源的线程
     */
    class DownLoadPictureTask extends Thread
    {
        /**
         * Created on this thread after Looper.prepare, so its messages run here; it is assigned
         * before the post below, which uses it.
         */
        private Handler mDownLoadHandler;

        @Override
        public void run()
        {
            Looper.prepare();
            mDownLoadHandler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // arg1 1 downloads the picture in obj, and arg1 2 stops the loop.
                    if(msg.arg1 == 1)
                    {
                        downLoadPicture((BitmapResource) msg.obj);
                    }else if(msg.arg1 == 2)
                    {
                        // quitSafely lets messages already due finish first, and clearing the
                        // field lets the next click start a new worker.
                        mDownLoadHandler.getLooper().quitSafely();
                        mDownLoadPictureTask = null;
                    }
                    super.handleMessage(msg);
                }
            };

            // The scan runs on mHandler's thread, the thread where the list and the statuses are
            // otherwise changed.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    for(int i = 0; i < mBitmapResources.size() ; i ++)
                    {
                        BitmapResource bitmapResource = mBitmapResources.get(i);
                        // Only checked items still in SELECT are queued, so items already waiting,
                        // downloading or downloaded are not queued again.
                        if(bitmapResource.getStatus() == RecordBitmap.Status.SELECT && bitmapResource.isCheck())
                        {
                            bitmapResource.setStatus(RecordBitmap.Status.WAIT);
                            Message message = new Message();
                            message.arg1 = 1;
                            // The picture itself: a refresh may change the list before it is downloaded.
                            message.obj = bitmapResource;
                            mDownLoadHandler.sendMessage(message);
                            mIntnetBitmapAdapter.notifyItemChanged(mBitmapResources.indexOf(bitmapResource));
                        }
                    }

                    // Sent after every download message, so it comes last in the queue: three
                    // checked pictures give messages 1, 1, 1 and then 2.
                    Message message = new Message();
                    message.arg1 = 2;
                    mDownLoadHandler.sendMessage(message);

                }
            });
            // Processes messages here until the quit message ends the loop and the thread
            // finishes.
            Looper.loop();
        }
    }
}
