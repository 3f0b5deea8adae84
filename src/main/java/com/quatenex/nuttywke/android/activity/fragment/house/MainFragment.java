/*
 * Shows a home screen with an auto-scrolling image carousel with dot indicators and two grids of
 * courses, all filled from POST requests to the configured web server. onCreate starts the
 * carousel request. onCreateView binds the views, attaches adapters to the shared course lists,
 * sets up pull-to-refresh and starts the two course requests; a pull-down repeats all three.
 * Response callbacks either replace list contents and notify the adapters or rebuild the carousel,
 * while index and oldPosition track the highlighted dot. Every request is tagged with TAG so
 * onDestroyView can cancel them before unbinding, and auto-scroll follows onPause and onResume.
 */
package com.quatenex.nuttywke.android.activity.fragment.house;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.fragment.BaseFragment;
import com.quatenex.nuttywke.android.adapter.CourseAdapter;
import com.quatenex.nuttywke.android.adapter.SlideImgAdapter;
import com.quatenex.nuttywke.android.customview.main.gridview.MyGridView;
import com.quatenex.nuttywke.android.customview.main.widget.AutoScrollViewPager;
import com.quatenex.nuttywke.android.customview.main.widget.Event.EventClick;
import com.quatenex.nuttywke.android.customview.pulltoreflash.ILoadingLayout;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshBase;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshScrollView;
import com.quatenex.nuttywke.android.entity.Course;
import com.quatenex.nuttywke.android.helper.LocalizationHelper;
import com.quatenex.nuttywke.android.model.WebsiteConfigModel;
import com.quatenex.nuttywke.android.util.DensityUtil;
import com.quatenex.nuttywke.android.util.ListUtils;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends BaseFragment {

    public static final String TAG = "MainFragment";
    @Bind(R.id.view_pager)
    AutoScrollViewPager mViewPager;
    @Bind(R.id.mainlayout)
    LinearLayout mMainlayout;
    @Bind(R.id.tv_new)
    TextView mTvNew;
    @Bind(R.id.gv_new)
    MyGridView mGvNew;
    @Bind(R.id.tv_hot)
    TextView mTvHot;
    @Bind(R.id.gv_hot)
    MyGridView mGvHot;
    @Bind(R.id.sl_main)
    PullToRefreshScrollView mSlMain;
    /**
     * Slide image URLs from the last successful carousel response. Each success clears and refills
     * this list, and its size is the divisor that maps pager positions onto dots.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private SlideImgAdapter mSlideImgAdapter;
    /**
     * index is the image under the current page and oldPosition is the dot now highlighted;
     * initDots resets both to 0 whenever the dots are rebuilt.
     */
    private int index = 0;
    private int oldPosition = 0;
    private CourseAdapter newCourseAdapter;
    private CourseAdapter hotCourseAdapter;
    /**
     * These lists are handed to the adapters once in initGridView, so responses clear and add in
     * place. Assigning new lists would leave notifyDataSetChanged showing the old objects.
     */
    private ArrayList<Course> newCourse = new ArrayList<>();
    private ArrayList<Course> hotCourse = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The carousel request is issued here once per fragment creation; later carousel loads
        // come only from a pull-down.
        loadPageViewData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Binding comes first because initGridView, setPullToRefresh and loadGridViewDate all use
        // the bound fields.
        ButterKnife.bind(this, view);

        initGridView();

        setPullToRefresh();

        // The adapters are attached before the course requests are queued, so the response
        // callbacks have adapters to notify.
        loadGridViewDate();
        return view;
    }

    private void loadPageViewData() {
        // POSTs the parameters from getParams to getSlideImg.htm. A reply whose result is true
        // carries a message array of objects holding a slideImg URL; otherwise message is a text
        // shown in a toast.
        StringRequest slideImgRequest = new StringRequest(Request.Method.POST,
                websiteConfig.getWebServerUrl() + "getSlideImg.htm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            LogUtils.debug(response.toString());
                            if (jsonObject.getBoolean("result")) {
                                // Old URLs and dots are dropped before the new set is added, so a
                                // refresh returning three images after five leaves three dots, not
                                // eight.
                                imageUrls.clear();
                                mMainlayout.removeAllViews();
                                JSONArray ja = jsonObject.getJSONArray("message");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    imageUrls.add(obj.getString("slideImg"));
                                }
                                // The carousel is rebuilt only after the whole array has parsed; a
                                // JSONException is only printed, and initPageView is then not
                                // called.
                                initPageView();
                            } else {
                                ToastUtils.displayTextShort(mMainActivity,
                                        jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("获取轮播图片失败" + error.toString());
                ToastUtils.displayTextShort(mMainActivity, "获取轮播图片失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Only the carousel request sends isAndroid; otherwise all three requests build
                // the same random, time and auth fields.
                params.put("isAndroid", "1");
                params.put("random", String.valueOf(new Random().nextInt(100)));
                params.put("time", DateUtils.date2StringBySecond(new Date()));
                // auth is the MD5 of random and time joined as strings; for example, random 42 and
                // time string T give the MD5 of "42" followed by T. random is in the range 0 to
                // 99.
                params.put("auth", SecurityUtils.encodeByMD5(params.get("random") + params.get("time")));
                return params;
            }
        };
        // Tagging with TAG lets onDestroyView cancel this request together with the course
        // requests.
        HttpClientRequest.getInstance(mMainActivity).addRequest(slideImgRequest, TAG);
    }

    private void initPageView() {
        // The dots are added before the adapter is set, so a child exists for each image index
        // when onPageSelected runs.
        initDots();
        // A new adapter is created on every successful load, with infinite looping, so pager
        // positions can run past the image count; PageListener reduces them modulo that count.
        mSlideImgAdapter = new SlideImgAdapter(mMainActivity, imageUrls, new EventClick() {
            @Override
            public void eventClick() {
                // The click handler only logs the URL of the image at index.
                LogUtils.debug(index + "index" +
                        imageUrls.get(index) + "----:" +imageUrls.get(index));

            }
        }).setInfiniteLoop(true);
        mViewPager.setAdapter(mSlideImgAdapter);
        mViewPager.setOnPageChangeListener(new PageListener());
        mViewPager.setInterval(2000);// 设置页面切换间隔时间
        mViewPager.startAutoScroll();
    }

    private void initDots() {
        // Resetting both counters makes PageListener's state match the dots, where the first dot
        // is the highlighted one.
        index = 0;
        oldPosition = 0;
        for (int i = 0; i < imageUrls.size(); i++) {
            if (i == 0) {
                mMainlayout.addView(setDaoHangText(R.drawable.icon_sel));
            } else {
                mMainlayout.addView(setDaoHangText(R.drawable.icon_dot));
            }
        }
    }

    /**
     * Builds one 8 dp square dot whose background is the given drawable. The margins of 5 go to
     * setMargins, which takes pixels, so the dot size scales with screen density but the spacing
     * does not.
     */
    private View setDaoHangText(int id) {
        View text = new View(mMainActivity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(mMainActivity, 8),
                DensityUtil.dip2px(mMainActivity, 8));
        layoutParams.setMargins(5, 5, 5, 5);
        text.setLayoutParams(layoutParams);
        text.setBackgroundResource(id);
        return text;

    }

    private void loadGridViewDate() {
        // The refresh indicator is turned on only if it is not already showing, since a pull-down
        // has already set it.
        if (!mSlMain.isRefreshing()) {
            mSlMain.setRefreshing(true);
        }
        // The web server URL is looked up again for the current region before the course requests,
        // so a region change takes effect on the next load.
        websiteConfig = WebsiteConfigModel.instance(mMainActivity)
                .getWebsiteConfig(LocalizationHelper.getRegionId());
        // New courses come from newestWeks.htm. Each message element is converted to a Course with
        // Gson and appended to newCourse.
        StringRequest newCourseRequest = new StringRequest(Request.Method.POST,
                websiteConfig.getWebServerUrl() + "newestWeks.htm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            LogUtils.debug(response.toString());
                            if (jsonObject.getBoolean("result")) {
                                LogUtils.debug("NEWCOURSE");
                                newCourse.clear();
                                JSONArray ja = jsonObject.getJSONArray("message");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    newCourse.add(new Gson().fromJson(obj.toString(),Course.class));
                                }
                                newCourseAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.displayTextShort(mMainActivity,
                                        jsonObject.getString("message"));
                            }
                            // This request closes the refresh indicator when it finishes: on
                            // success, on result false, on a JSON error and on a network error.
                            mSlMain.onRefreshComplete();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mSlMain.onRefreshComplete();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("获取最新课程信息失败" + error.toString());
                ToastUtils.displayTextShort(mMainActivity, "获取最新课程信息失败");
                mSlMain.onRefreshComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("random", String.valueOf(new Random().nextInt(100)));
                params.put("time", DateUtils.date2StringBySecond(new Date()));
                params.put("auth", SecurityUtils.encodeByMD5(params.get("random") + params.get("time")));
                return params;
            }
        };
        HttpClientRequest.getInstance(mMainActivity).addRequest(newCourseRequest, TAG);

        // Hot courses are fetched the same way from hotWeks.htm into hotCourse. This callback
        // leaves closing the refresh indicator to the new-course request.
        StringRequest hotCourseRequest = new StringRequest(Request.Method.POST,
                websiteConfig.getWebServerUrl() + "hotWeks.htm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            LogUtils.debug(response.toString());
                            if (jsonObject.getBoolean("result")) {
                                LogUtils.debug("HOTCOURSE");
                                hotCourse.clear();
                                JSONArray ja = jsonObject.getJSONArray("message");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    hotCourse.add(new Gson().fromJson(obj.toString(),Course.class));
                                }
                                hotCourseAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtils.displayTextShort(mMainActivity,
                                        jsonObject.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("获取最热课程信息失败" + error.toString());
                ToastUtils.displayTextShort(mMainActivity, "获取最热课程信息失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("random", String.valueOf(new Random().nextInt(100)));
                params.put("time", DateUtils.date2StringBySecond(new Date()));
                params.put("auth", SecurityUtils.encodeByMD5(params.get("random") + params.get("time")));
                return params;
            }
        };
        HttpClientRequest.getInstance(mMainActivity).addRequest(hotCourseRequest, TAG);
    }

    private void initGridView() {
        // Only pulling from the start is allowed, so onPullDownToRefresh is the handler that
        // reloads.
        mSlMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        newCourseAdapter = new CourseAdapter(mMainActivity, newCourse);
        mGvNew.setAdapter(newCourseAdapter);
        hotCourseAdapter = new CourseAdapter(mMainActivity, hotCourse);
        mGvHot.setAdapter(hotCourseAdapter);
    }

    private void setPullToRefresh() {
        // Returns the proxy for the start layout only, which matches the pull-from-start mode.
        ILoadingLayout startLabels = mSlMain.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新数据");// 刷新时
        startLabels.setReleaseLabel("松开立即刷新");// 下来达到一定距离时，显示的提示
        mSlMain.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Stamps the current date and time, abbreviated, as the last-updated label, then
                // reloads the carousel and both grids.
                String label = android.text.format.DateUtils.formatDateTime(
                        mMainActivity.getApplicationContext(),
                        System.currentTimeMillis(),
                        android.text.format.DateUtils.FORMAT_SHOW_TIME
                                | android.text.format.DateUtils.FORMAT_SHOW_DATE
                                | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadPageViewData();
                loadGridViewDate();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up is not enabled by the mode set in initGridView, and this handler only
                // logs.
                LogUtils.debug("上拉");

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the tagged requests before unbind keeps Volley from delivering responses to
        // callbacks that use the views unbind sets to null.
        HttpClientRequest.getInstance(mMainActivity).cancelAllRequests(TAG);
        ButterKnife.unbind(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll stops while the fragment is paused and restarts in onResume.
        mViewPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();
        mViewPager.startAutoScroll();
        mMainActivity.updateFragmentBtn();
    }

    public class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Positions grow past the image count because the adapter loops. With 3 images,
            // position 7 gives 7 % 3 = 1: the dot at oldPosition goes back to icon_dot, dot 1
            // becomes icon_sel, and oldPosition becomes 1.
            index = position % ListUtils.getSize(imageUrls);

            mMainlayout.getChildAt(oldPosition).setBackgroundResource(
                    R.drawable.icon_dot);
            // 真正取到position时用来选择当前被选中点，需要对图片数量进行取余处理
            mMainlayout.getChildAt(
                    position % ListUtils.getSize(imageUrls)).setBackgroundResource(
                    R.drawable.icon_sel);

            oldPosition = position % ListUtils.getSize(imageUrls);

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
