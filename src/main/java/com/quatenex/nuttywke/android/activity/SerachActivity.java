/*
 * Shows paged course search results for a keyword passed in the launching intent's "data" bundle.
 * onCreate sends the first POST through loadCourseData. Its response listener parses the JSON page
 * into mCourses and then either builds the grid through initGridView or, for a pull-up, appends to
 * the list and notifies the adapter. initGridView registers a pull-to-refresh listener whose two
 * AsyncTasks wait two seconds and then call loadCourseData again: pull-down reloads page 1 in
 * place of the list, and pull-up asks for currentPageIndex + 1. currentPageIndex and maxPageIndex
 * are shared by all these callbacks and decide whether pull-up is enabled.
 */
package com.quatenex.nuttywke.android.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.quatenex.littleapple.http.voghttp.HttpClientRequest;
import com.quatenex.littleapple.utils.DateUtils;
import com.quatenex.littleapple.utils.SecurityUtils;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.Validators;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.BaseActivity;
import com.quatenex.nuttywke.android.adapter.CourseAdapter;
import com.quatenex.nuttywke.android.customview.pulltoreflash.ILoadingLayout;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshBase;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshGridView;
import com.quatenex.nuttywke.android.entity.Course;
import com.quatenex.nuttywke.android.entity.WebsiteConfig;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SerachActivity extends BaseActivity{

    @Bind(R.id.ib_back)
    ImageButton mIbBack;
    @Bind(R.id.gv_serach)
    PullToRefreshGridView mGvSerach;

    private CourseAdapter mCourseAdapter;
    /**
     * Changed in place by the response listener: filled on the first load, cleared and refilled on
     * pull-down, appended to on pull-up.
     */
    private ArrayList<Course> mCourses = new ArrayList<>();
    private WebsiteConfig websiteConfig;
    /**
     * Last page number reported by the server, compared with currentPageIndex to choose the pull
     * mode; it stays 0 until a successful response sets it.
     */
    private int maxPageIndex;
    /**
     * Page currently shown, starting at 1. It advances only when a pull-up response succeeds, and
     * DownGetDataTask resets it to 1.
     */
    private int currentPageIndex = 1;
    private Bundle mBundle;
    private String keywordMessage;
    private TextView tv_serach;
    /**
     * Shown as the grid's empty view when a search returns no courses; tv_serach inside it carries
     * the keyword message.
     */
    private View emptyView;
    /**
     * Tags every request in addRequest so onDestroy can cancel them with the same tag.
     */
    public static final String TAG = "SerachActivity";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serach);
        ButterKnife.bind(this);
        // The region's website config supplies the base URL that every course request is built on.
        websiteConfig = WebsiteConfigModel.instance(this).getWebsiteConfig(LocalizationHelper.getRegionId());
        // Inflated with a null parent, so it gets no layout params from a container; they are set
        // explicitly on the next line, and the view starts hidden.
        emptyView = LayoutInflater.from(this).inflate(R.layout.no_search_course, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView.setVisibility(View.GONE);
        tv_serach = (TextView) emptyView.findViewById(R.id.tv_serach);

        // Callers must supply a Bundle under "data" that holds "keywordMessage"; the keyword is
        // reused for every later page and refresh.
        mBundle = getIntent().getBundleExtra("data");
        keywordMessage = mBundle.getString("keywordMessage");
        // isFirst is true, so the response builds the grid rather than notifying an adapter.
        loadCourseData(true, keywordMessage, currentPageIndex, false);
        
        mIbBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPress();
            }
        });
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending requests queued under TAG before unbind nulls mIbBack and mGvSerach.
        HttpClientRequest.getInstance(this).cancelAllRequests(TAG);
        ButterKnife.unbind(this);
    }

    /**
     * 加载课程列表数据
     */
    private void loadCourseData(final boolean isFirst,final String keywordMessage, final int pageIndex, final boolean isUpPull) {
        // The flags pick the response branch. isFirst fills mCourses and builds the grid. isUpPull
        // appends a page and notifies the existing adapter. With neither set, the list is replaced
        // and the grid rebuilt, which is the pull-down path.
        StringRequest request = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl() + "getCourseCenter.htm", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtils.debug("关键字："+keywordMessage);
                    LogUtils.debug(response.toString());
                    // Hidden before each response is handled; initGridView attaches it again when
                    // the list turns out empty.
                    emptyView.setVisibility(View.GONE);
                    boolean result = jsonObject.getBoolean("result");
                    // When result is false, the server's message is shown as a toast and the list
                    // and page counters stay unchanged.
                    if (result) {
                        //加载第一页数据
                        if (isFirst) {
                            //视频列表
                            JSONArray ja = jsonObject.getJSONArray("message");
                            maxPageIndex = jsonObject.getInt("maxPageIndex");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject obj = ja.getJSONObject(i);
                                mCourses.add(new Gson().fromJson(obj.toString(), Course.class));
                            }
                            LogUtils.debug("当前页数"+currentPageIndex);
                            LogUtils.debug("总页数："+maxPageIndex);
                            LogUtils.debug("课程数："+mCourses.size());
                            initGridView();

                            //上滑加载更多数据
                            if (currentPageIndex >= maxPageIndex) {
                                mGvSerach.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mGvSerach.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }//上拉加载更多
                        else if(isUpPull){
                            // The page number is committed only here, on success, so a failed
                            // pull-up leaves currentPageIndex unchanged and the next pull-up asks
                            // for the same page again.
                            currentPageIndex = pageIndex;
                            ArrayList<Course> updateCourse = new ArrayList<>();
                            //视频列表
                            JSONArray ja = jsonObject.getJSONArray("message");
                            maxPageIndex = jsonObject.getInt("maxPageIndex");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject obj = ja.getJSONObject(i);
                                updateCourse.add(new Gson().fromJson(obj.toString(), Course.class));
                            }
                            mCourses.addAll(updateCourse);
                            LogUtils.debug("当前页数"+currentPageIndex);
                            LogUtils.debug("总页数："+maxPageIndex);
                            LogUtils.debug("课程数："+mCourses.size());

                            // Reuses the adapter built by initGridView instead of rebuilding the
                            // grid.
                            mCourseAdapter.notifyDataSetChanged();
                            //上滑加载更多数据
                            if (currentPageIndex >= maxPageIndex) {
                                mGvSerach.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                ToastUtils.displayTextShort(SerachActivity.this, "没有更多数据");
                            } else {
                                mGvSerach.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }else{
                            // Pull-down path: DownGetDataTask has already reset currentPageIndex
                            // to 1, so the list is emptied and refilled with page 1 only.
                            mCourses.clear();
                            //视频列表
                            JSONArray ja = jsonObject.getJSONArray("message");
                            maxPageIndex = jsonObject.getInt("maxPageIndex");
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject obj = ja.getJSONObject(i);
                                mCourses.add(new Gson().fromJson(obj.toString(), Course.class));
                            }
                            LogUtils.debug("当前页数"+currentPageIndex);
                            LogUtils.debug("总页数："+maxPageIndex);
                            LogUtils.debug("课程数："+mCourses.size());
                            initGridView();

                            //上滑加载更多数据
                            if (currentPageIndex >= maxPageIndex) {
                                mGvSerach.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                mGvSerach.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                    } else {
                        ToastUtils.displayTextShort(SerachActivity.this, jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key only prints the stack trace; courses added
                    // before the failing element stay in mCourses.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only logs and shows a toast, so the page counters keep
                // their values.
                LogUtils.debug("获取课程信息失败" + error.toString());
                ToastUtils.displayTextShort(SerachActivity.this, "获取课程信息失败");
            }
        }) {

            /**
             * 传递参数
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // auth is the MD5 of strOrderBy, random and time joined in that order, and it is
                // sent along with those values.
                Map<String, String> paramsMap = new HashMap<String, String>();
                String auth = "";

                String strOrderBy = "PUBLISH_TIME";
                auth = auth + strOrderBy;
                paramsMap.put("strOrderBy", strOrderBy);
                LogUtils.debug("strOrderBy:" + strOrderBy);
                // With no keyword, the parameter is left out of the request.
                if (keywordMessage != null) {
                    paramsMap.put("keywordMessage", keywordMessage);
                    LogUtils.debug("keywordMessage:" + keywordMessage);
                }

                // nextInt(100) yields 0 to 99; time is the current date formatted to seconds.
                paramsMap.put("random", String.valueOf(new Random().nextInt(100)));
                paramsMap.put("time", DateUtils.date2StringBySecond(new Date()));
                auth = auth + paramsMap.get("random");
                auth = auth + paramsMap.get("time");
                LogUtils.debug("radom" + paramsMap.get("random"));
                LogUtils.debug("time:" + paramsMap.get("time"));
                LogUtils.debug("auth:" + auth);

                // pageIndex comes from the caller; the page size is fixed at 20.
                paramsMap.put("pageIndex", pageIndex + "");
                paramsMap.put("pageNumber", "20");

                paramsMap.put("auth", SecurityUtils.encodeByMD5(auth));
                return paramsMap;
            }
        };

        HttpClientRequest.getInstance(this).addRequest(request, TAG);
    }

    /**
     * 初始化GridView
     */
    private void initGridView() {
        // When the search is empty, the keyword message is set and emptyView is attached, so the
        // grid shows it in place of items.
        if (Validators.isEmpty(mCourses)) {
            tv_serach.setText("暂时找不到与“"+keywordMessage+"”相关的课程视频");
            mGvSerach.setEmptyView(emptyView);
        } else {
            emptyView.setVisibility(View.GONE);
            // A new adapter is built over the same mCourses list on each call, which includes
            // every pull-down reload.
            mCourseAdapter = new CourseAdapter(this, mCourses);

        }
        mGvSerach.setAdapter(mCourseAdapter);

        // (true, false) targets the header labels shown on pull-down; (false, true) below targets
        // the footer labels shown on pull-up.
        ILoadingLayout startLabels = mGvSerach.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新数据");// 刷新时
        startLabels.setReleaseLabel("松开立即刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mGvSerach.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多数据");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载更多数据");// 加载时
        endLabels.setReleaseLabel("松开加载更多数据");// 上拉达到一定距离时，显示的提示

        //已是最后一页时只允许下拉刷新
        if (currentPageIndex >= maxPageIndex) {
            mGvSerach.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mGvSerach.setMode(PullToRefreshBase.Mode.BOTH);
        }
        //下拉刷新,上滑加载更多
        mGvSerach.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            //当在顶部，下拉刷新时被调用
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // 每次下拉刷新只加载第一页数据，下拉一次重新加载一次
                String label = android.text.format.DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
                // The last-updated label shows the current date and time in abbreviated form.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                new DownGetDataTask().execute();
            }

            //当在底部，上拉加载更多时被调用
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // A pull-up starts a load only while another page exists.
                if (currentPageIndex < maxPageIndex) {
                    new UpGetDataTask().execute();
                }

            }
        });

    }

    /**
     * 下拉刷新：延时后重新加载第一页数据
     */
    private class DownGetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // 模拟耗时任务
            try {
                // Fixed two-second wait on the background thread before reloading; an interrupt
                // just ends the wait early.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The delay can outlast the activity, so no request is sent once it is destroyed.
            if (isDestroyed()) {
                return;
            }
            currentPageIndex = 1;
            // The reset happens before the request, so the response's mode checks compare page 1
            // with maxPageIndex.
            loadCourseData(false, keywordMessage, currentPageIndex, false);
            // 刷新完成
            mGvSerach.onRefreshComplete();
        }
    }

    /**
     * 上拉加载：延时后加载下一页数据
     */
    private class UpGetDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // 模拟耗时任务
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isDestroyed()) {
                return;
            }
            // Asks for the next page without changing currentPageIndex; the response listener sets
            // it only on success.
            loadCourseData(false, keywordMessage, currentPageIndex + 1, true);

            // The refresh indicator stops once the request is queued, not when its response
            // arrives.
            mGvSerach.onRefreshComplete();
        }
    }

}
