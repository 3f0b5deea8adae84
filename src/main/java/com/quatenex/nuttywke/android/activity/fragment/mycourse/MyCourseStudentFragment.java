/*
 * Shows the logged-in user's collected course videos in a pull-to-refresh grid, fetched page by
 * page with signed POST requests. onCreateView binds the views, sets up the adapter and pull
 * labels, loads page 1, and registers a receiver that removes a course by id from the shared list.
 * Pulling down reloads page 1. Pulling up asks for the next page only while currentPageIndex is
 * below maxPageIndex. Each successful response replaces or extends courses and sets which pull
 * directions are enabled. onDestroyView cancels the requests tagged TAG, unbinds the views and
 * unregisters the receiver.
 */
package com.quatenex.nuttywke.android.activity.fragment.mycourse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quatenex.littleapple.http.voghttp.HttpClientRequest;
import com.quatenex.littleapple.utils.DateUtils;
import com.quatenex.littleapple.utils.SecurityUtils;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.Validators;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.BaseFragment;
import com.quatenex.nuttywke.android.adapter.CourseAdapter;
import com.quatenex.nuttywke.android.customview.pulltoreflash.ILoadingLayout;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshBase;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshGridView;
import com.quatenex.nuttywke.android.entity.Course;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCourseStudentFragment extends BaseFragment
{
    /**
     * Tags every request this fragment sends, so onDestroyView can cancel them all at once.
     */
    public static final String TAG = MyCourseStudentFragment.class.getSimpleName();

    @Bind(R.id.mycourse_student_text)
    TextView mycourseStudentText;
    @Bind(R.id.mycourse_student_PullToRefreshGridView)
    PullToRefreshGridView mPullToRefreshGridView;

    /**
     * The same list object backs the adapter; the response handler and the receiver change it in
     * place and then notify the adapter.
     */
    private ArrayList<Course> courses = new ArrayList<>();
    private CourseAdapter mCourseAdapter;
    /**
     * Collected-video count taken from the server, shown in the header text and lowered by one on
     * each matching removal broadcast.
     */
    private int number;
    private int maxPageIndex;
    /**
     * Page most recently requested, set before sending because getParams and both response
     * handlers read it.
     */
    private int currentPageIndex;
    /**
     * For a non-empty resourceId, removes only the first course with that id, e.g. five shown and
     * number 5: a match leaves four items and the header shows 4; with no match nothing changes.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String resourceId = intent.getStringExtra("resourceId");
            if (!Validators.isEmpty(resourceId))
            {
                for (int i = 0; i < courses.size(); i++)
                {
                    Course c = courses.get(i);
                    if (resourceId.equals(c.getId()))
                    {
                        courses.remove(i);
                        mCourseAdapter.notifyDataSetChanged();
                        mycourseStudentText.setText("已收藏" + (--number)+"个微课视频");
                        break;
                    }
                }
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_mycourse_student, container, false);
        // Binding has to come first, because initCourseGridView and loadMyFvCourseData both use
        // mPullToRefreshGridView.
        ButterKnife.bind(this,view);
        initCourseGridView();
        loadMyFvCourseData(1);
        IntentFilter filter = new IntentFilter();
        filter.addAction("MyCourseStudentFragment");
        filter.addAction("ChangeCollect");
        // Registered on the activity, not the fragment, so onDestroyView unregisters it on the
        // same activity.
        mMainActivity.registerReceiver(mReceiver, filter);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Pending requests are cancelled before unbind sets the view fields to null, because the
        // response handlers use those fields.
        HttpClientRequest.getInstance(mMainActivity).cancelAllRequests(TAG);
        ButterKnife.unbind(this);
        mMainActivity.unregisterReceiver(mReceiver);
    }

    private void loadMyFvCourseData(int pageIndex)
    {
        // Stored before the request is built, since Volley calls getParams later and reads this
        // field then.
        currentPageIndex = pageIndex;
        // Turns the spinner on for a first-page load not started by a pull, such as the initial
        // load; a pull gesture already shows it.
        if (!mPullToRefreshGridView.isRefreshing() && currentPageIndex == 1)
        {
            mPullToRefreshGridView.setRefreshing(true);
        }
        StringRequest courseRequest = new StringRequest(Request.Method.POST,
                websiteConfig.getWebServerUrl() + "getMyFvList.htm", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    LogUtils.debug(response.toString());
                    if (jsonObject.getBoolean("result"))
                    {
                        // Page 1 replaces the list; later pages append to it.
                        if (currentPageIndex == 1)
                        {
                            courses.clear();
                        }
                        JSONArray ja = jsonObject.getJSONArray("message");
                        maxPageIndex = jsonObject.getInt("maxPageIndex");
                        number = Integer.parseInt(jsonObject.getString("number"));
                        mycourseStudentText.setText("已收藏"+ number+"个微课视频");

                        for (int index = 0; index < ja.length(); index++)
                        {
                            JSONObject obj = ja.getJSONObject(index);
                            Course course = new Course();
                            course.setId(obj.getString("id"));
                            course.setUserName(obj.getString("username"));
                            course.setAuthor(obj.getString("username"));
                            course.setDirId(obj.getString("dirId"));
                            course.setResDescription(obj.getString("description"));
                            course.setTitle(obj.getString("title"));
                            course.setPicturePath(obj.getString("picturepath"));
                            course.setReadTime(obj.getString("readTimes"));
                            course.setKeywords(obj.getString("keywords"));

                            courses.add(course);
                        }
                        // E.g. page 3 of 3 leaves only pull-down enabled, while page 1 of 3
                        // enables both pull directions.
                        if (currentPageIndex >= maxPageIndex)
                            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        else
                            mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    else
                    {
                        // When result is false, the server's message is shown and the list keeps
                        // its current contents.
                        ToastUtils.displayTextShort(mMainActivity,  jsonObject.getString("message"));
                    }
                    // Runs on both the success and the result-false paths, so the grid redraws and
                    // the spinner stops either way.
                    mCourseAdapter.notifyDataSetChanged();
                    mPullToRefreshGridView.onRefreshComplete();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    ToastUtils.displayTextShort(mMainActivity, "获取课程信息失败");
                    mPullToRefreshGridView.onRefreshComplete();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                LogUtils.debug("获取课程信息失败" + error.toString());
                ToastUtils.displayTextShort(mMainActivity, "获取课程信息失败");
                // Rolls back a failed next-page request so the next pull-up asks for the same page
                // again. E.g. page 3 fails, the counter returns to 2, and the next pull-up
                // requests 3. Page 1 stays at 1.
                if (currentPageIndex > 1)
                {
                    currentPageIndex--;
                }
                mPullToRefreshGridView.onRefreshComplete();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("userId", NuttywkeApplication.getLoginUser(mMainActivity).getId());
                // The random number (0 to 99) and the formatted time both feed the auth value
                // below.
                paramsMap.put("random", String.valueOf(new Random().nextInt(100)));
                paramsMap.put("time", DateUtils.date2StringBySecond(new Date()));
                paramsMap.put("pageIndex", "" + currentPageIndex);
                // Page size is fixed at 20 items.
                paramsMap.put("pageNumber", "20");
                // auth is the MD5 of userId, random and time joined in that order, so all three
                // must be put into the map first.
                paramsMap.put("auth",
                        SecurityUtils.encodeByMD5(paramsMap.get("userId") + paramsMap.get("random") + paramsMap.get("time")));
                return paramsMap;
            }
        };
        HttpClientRequest.getInstance(mMainActivity).addRequest(courseRequest, TAG);
    }

    private void initCourseGridView()
    {
        mCourseAdapter = new CourseAdapter(mMainActivity, courses);
        mPullToRefreshGridView.setAdapter(mCourseAdapter);
        // The flags (true, false) select the pull-down labels; (false, true) below selects the
        // pull-up labels.
        ILoadingLayout startLabels = mPullToRefreshGridView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");
        startLabels.setRefreshingLabel("正在刷新数据");
        startLabels.setReleaseLabel("松开立即刷新");
        ILoadingLayout endLabels = mPullToRefreshGridView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多数据");
        endLabels.setRefreshingLabel("正在加载更多数据");
        endLabels.setReleaseLabel("松开加载更多数据");
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // Stamps the pull-down header with the current date and time in abbreviated form
                // before reloading.
                String label = android.text.format.DateUtils.formatDateTime(mMainActivity.getApplicationContext(),
                        System.currentTimeMillis(), android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                downGetDataTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
            {
                // Stops requests past the last page known from the previous response.
                if (currentPageIndex < maxPageIndex)
                    upGetDataTask();
            }
        });
    }

    private void upGetDataTask()
    {
        // Requests the page after the current one; the error listener undoes the step if the
        // request fails.
        loadMyFvCourseData(currentPageIndex+1);
    }

    private void downGetDataTask()
    {
        // Reloading from page 1 clears the list once the response succeeds.
        loadMyFvCourseData(1);
    }
}
