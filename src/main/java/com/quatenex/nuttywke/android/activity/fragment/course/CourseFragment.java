/*
 * Shows a grid of courses that can be filtered by grade, subject and sort order, each picked in a
 * radio group, and loads every list with signed POST requests. onCreateView binds the views,
 * builds the sort buttons and asks for grades. Each stage triggers the next: the grade reply fills
 * the grade group, checking a grade requests subjects, and the subject reply rebuilds the subject
 * group, whose check requests courses. A generated button id encodes its list position (GRADEID or
 * SUBJECTID plus index), so mGrades and mSubjects must stay in step with their buttons. Pull-down
 * reloads page 1 and pull-up appends the next page, tracked by currentPageIndex and maxPageIndex.
 */
package com.quatenex.nuttywke.android.activity.fragment.course;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.BaseFragment;
import com.quatenex.nuttywke.android.adapter.CourseAdapter;
import com.quatenex.nuttywke.android.customview.coursecenter.FlowRadioGroup;
import com.quatenex.nuttywke.android.customview.coursecenter.PersonRadioButton;
import com.quatenex.nuttywke.android.customview.pulltoreflash.ILoadingLayout;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshBase;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshGridView;
import com.quatenex.nuttywke.android.entity.Course;
import com.quatenex.nuttywke.android.entity.Grade;
import com.quatenex.nuttywke.android.entity.Subject;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程Fragment
 */
public class CourseFragment extends BaseFragment {

    public static final String TAG = "CourseFragment";

    /**
     * ButterKnife.bind in onCreateView fills these fields, and ButterKnife.unbind in onDestroyView
     * sets them back to null.
     */
    @Bind(R.id.rg_grade_text)
    TextView mRgGradeText;
    @Bind(R.id.rg_subject_text)
    TextView mRgSubjectText;
    @Bind(R.id.rg_order_text)
    TextView mRgOrderText;
    @Bind(R.id.rg_grade)
    FlowRadioGroup mRgGrade;
    @Bind(R.id.rg_subject)
    FlowRadioGroup mRgSubject;
    @Bind(R.id.rg_paixu)
    RadioGroup mRgOrder;
    @Bind(R.id.gv_course)
    PullToRefreshGridView mGvCourse;

    private CourseAdapter mCourseAdapter;

    /**
     * These are the values sent as strOrderBy and appended to the course auth string. The 最热
     * button selects orderByTime and 最新 selects orderByDate, which is also the starting value.
     */
    private static final String orderByDate = "PUBLISH_TIME";
    private static final String orderByTime = "READ_TIMES";
    private String orderBy = orderByDate;

    /**
     * These are base ids for generated radio buttons. A grade at list index i gets GRADEID + i and
     * a subject SUBJECTID + i, so id 1003 maps back to mGrades.get(3) and 2001 to
     * mSubjects.get(1). The grade whose id is "1" gets ALLID instead.
     */
    private static final int ALLID = 9999;
    private static final int GRADEID = 1000;
    private static final int SUBJECTID = 2000;

    /**
     * currentPageIndex is the 1-based page last asked for, and maxPageIndex is read from each
     * successful course reply. courses is handed to CourseAdapter in initCourseGridView and then
     * cleared or appended in place.
     */
    private int currentPageIndex = 1;
    private int maxPageIndex;
    private ArrayList<Course> courses = new ArrayList<>();

    /**
     * These lists are parsed from the server in the same order as the radio buttons built from
     * them, which lets a button id be turned back into a list index.
     */
    private List<Grade> mGrades = new ArrayList<>();
    private List<Subject> mSubjects = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course, container, false);
        ButterKnife.bind(this, view);

        // Both calls need the bound views, so they come after bind. initCourseGridView sets
        // mCourseAdapter, which the course reply uses when it arrives after this method returns.
        initRadioGroup();
        initCourseGridView();
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // 每次显示进行后台数据刷新
        if (!hidden) {
            // No request is sent while the grade or subject group has no checked button, for
            // example before the grade list has arrived.
            loadCourseData(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mMainActivity.updateFragmentBtn();
    }

    /**
     * 加载筛选条件等数据
     */
    private void initRadioGroup() {
        // This scales a 25-pixel padding from a 1920x1080 reference to the real screen. On a
        // 1280x720 screen it gives 25*1280/1920 = 16 horizontally and 25*720/1080 = 16 vertically,
        // and multiplying before dividing keeps integer division from rounding it to 0.
        mRgGradeText.setPadding(25 * NuttywkeApplication.screenWidth / 1920, 25 * NuttywkeApplication.screenHeight / 1080, 25 * NuttywkeApplication.screenWidth / 1920, 25 * NuttywkeApplication.screenHeight / 1080);
        mRgSubjectText.setPadding(25 * NuttywkeApplication.screenWidth / 1920, 25 * NuttywkeApplication.screenHeight / 1080, 25 * NuttywkeApplication.screenWidth / 1920, 25 * NuttywkeApplication.screenHeight / 1080);
        mRgOrderText.setPadding(25 * NuttywkeApplication.screenWidth / 1920, 25 * NuttywkeApplication.screenHeight / 1080, 25 * NuttywkeApplication.screenWidth / 1920, 25 * NuttywkeApplication.screenHeight / 1080);
        // Checking 最新 inside initOrderByRadionGroup already calls loadCourseData(1). That call
        // sends nothing because the grade and subject groups still report -1 until the grade and
        // subject replies fill them.
        initOrderByRadionGroup();
        loadGradeData();
    }

    /**
     * 加载年级信息
     */
    private void loadGradeData() {

        // A successful reply replaces mGrades with the parsed array and builds the grade buttons.
        // A false result shows the server's message instead.
        StringRequest gradeRequest = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl() + "getGradeWek.htm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            LogUtils.debug(s.toString());
                            if (jsonObject.getBoolean("result")) {
                                JSONArray ja = jsonObject.getJSONArray("message");
                                LogUtils.debug("年级数：" + ja.length());
                                mGrades.clear();
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    mGrades.add(new Gson().fromJson(obj.toString(), Grade.class));
                                }
                                initGradeRadionGroup();
                            } else {
                                LogUtils.debug(jsonObject.getString("message"));
                                ToastUtils.displayTextShort(mMainActivity, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.debug("获取年级信息失败" + volleyError.toString());
                ToastUtils.displayTextShort(mMainActivity, "获取年级信息失败");
                // downGetDataTask calls this method when no grades were loaded, so a failure here
                // must also stop the pull-down spinner. The null check covers a reply that arrives
                // after unbind.
                if (mGvCourse != null && mGvCourse.isRefreshing()) {
                    mGvCourse.onRefreshComplete();
                }
            }
        }) {
            // The request is signed with auth = MD5 of random followed by time, where random is 0
            // to 99. For example, random 42 and time T hash "42" + T.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("random", String.valueOf(new Random().nextInt(100)));
                hashMap.put("time", DateUtils.date2StringBySecond(new Date()));
                hashMap.put("auth", SecurityUtils.encodeByMD5(hashMap.get("random") + hashMap.get("time")));
                return hashMap;
            }
        };
        HttpClientRequest.getInstance(mMainActivity).addRequest(gradeRequest, TAG);
    }

    /**
     * 初始化年级筛选按钮
     */
    private void initGradeRadionGroup() {
        // This keeps the button for the grade whose id is "1" so it can be checked once the
        // listener is attached.
        RadioButton all = null;
        for (int i = 0; i < mGrades.size(); i++) {
            PersonRadioButton rb = new PersonRadioButton(mMainActivity, mGrades.get(i).getName());
            // That grade's button gets ALLID, and the others get GRADEID + i. Because i counts
            // over the whole list, including the ALLID entry, a grade id still maps straight back
            // to mGrades.
            if ("1".equals(mGrades.get(i).getId())) {
                all = rb;
                rb.setId(ALLID);
            } else {
                rb.setId(GRADEID + i);
            }
            mRgGrade.addView(rb);
        }
        mRgGrade.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                loadSubjectData(checkedId);
            }
        });
        // Checking here, after the listener is set, fires loadSubjectData(ALLID). If no grade has
        // id "1", nothing is checked and no subject or course request follows until the user picks
        // a grade.
        if (all != null) {
            all.setChecked(true);
        }
    }

    /**
     * 加载科目信息
     */
    private void loadSubjectData(int checkedId) {
        // The all-grades choice sends no request. It empties the subject list and rebuilds the
        // group with only its 全部 button, whose check then requests courses.
        if (checkedId == ALLID) {
            mSubjects.clear();
            initSujectRadionGroup();
            return;
        }
        // This turns the button id back into a list index: id 1002 gives mGrades.get(2), and that
        // grade's server id is sent as parentId.
        final String parentId = mGrades.get(checkedId - GRADEID).getId();
        StringRequest subjectRequest = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl() + "getSubjectWek.htm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            LogUtils.debug(s.toString());
                            // 每次清除上次科目数据
                            mSubjects.clear();
                            if (jsonObject.getBoolean("result")) {
                                JSONArray ja = jsonObject.getJSONArray("message");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    mSubjects.add(new Gson().fromJson(obj.toString(), Subject.class));
                                }
                                initSujectRadionGroup();
                            } else {
                                LogUtils.debug(jsonObject.getString("message"));
                                // 清空上次选择的科目
                                initSujectRadionGroup();
                                ToastUtils.displayTextShort(mMainActivity, jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // 出错的话去掉科目按钮
                mRgSubject.removeAllViews();
                LogUtils.debug("获取科目信息失败" + volleyError.toString());
                ToastUtils.displayTextShort(mMainActivity, "获取科目信息失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("random", String.valueOf(new Random().nextInt(100)));
                hashMap.put("time", DateUtils.date2StringBySecond(new Date()));
                // Here the signed string is parentId, then random, then time. For example,
                // parentId "5", random 7 and time T hash "57" + T, and parentId is also sent as a
                // plain field.
                hashMap.put("auth", SecurityUtils.encodeByMD5(parentId + hashMap.get("random") + hashMap.get("time")));
                hashMap.put("parentId", parentId);
                return hashMap;
            }
        };
        HttpClientRequest.getInstance(mMainActivity).addRequest(subjectRequest, TAG);
    }

    /**
     * 初始化科目筛选按钮
     */
    private void initSujectRadionGroup() {
        PersonRadioButton all = null;
        // With more than one child, the first child is the 全部 button added by an earlier call, so
        // it is reused and keeps its id. With one child or none, a new 全部 button is made, and
        // either way it is re-added ahead of the subject buttons.
        if (mRgSubject.getChildCount() > 1) {
            all = (PersonRadioButton) mRgSubject.getChildAt(0);
        } else {
            all = new PersonRadioButton(mMainActivity, "全部");
        }
        mRgSubject.removeAllViews();
        mRgSubject.addView(all);
        for (int i = 0; i < mSubjects.size(); i++) {
            PersonRadioButton rb = new PersonRadioButton(mMainActivity, mSubjects.get(i).getName());
            // SUBJECTID + i lets loadCourseData map the checked id back to mSubjects.get(i).
            rb.setId(SUBJECTID + i);
            mRgSubject.addView(rb);
        }
        mRgSubject.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                loadCourseData(1);
            }
        });
        // The listener is attached before this check, so checking 全部 requests page 1 of the
        // courses for the newly chosen grade.
        all.setChecked(true);
    }

    /**
     * 按最热 最新按钮
     */
    private void initOrderByRadionGroup() {

        final PersonRadioButton hotRadioButton = new PersonRadioButton(mMainActivity, "最热");
        mRgOrder.addView(hotRadioButton);
        final PersonRadioButton newRadioButton = new PersonRadioButton(mMainActivity, "最新");
        mRgOrder.addView(newRadioButton);
        mRgOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Neither button gets an explicit id here, so each is matched by whatever id it
                // holds when the check event fires.
                if (checkedId == hotRadioButton.getId()) {
                    orderBy = orderByTime;
                } else if (checkedId == newRadioButton.getId()) {
                    orderBy = orderByDate;
                }
                loadCourseData(1);
            }
        });
        // orderBy already equals orderByDate, so checking 最新 keeps the UI in step with it and
        // sends a (possibly empty) page-1 load through the listener.
        newRadioButton.setChecked(true);
    }

    /**
     * 判断年级和科目是否选中，来进行课程数据加载
     *
     * @param currentPageIndex
     */
    public void loadCourseData(int currentPageIndex) {
        // The page is stored in the field first, because the two-argument overload, its getParams
        // and its callbacks all read currentPageIndex from the field.
        this.currentPageIndex = currentPageIndex;
        int gradeCheckId = mRgGrade.getCheckedRadioButtonId();
        int subjectCheckId = mRgSubject.getCheckedRadioButtonId();
        // RadioGroup reports -1 when nothing is checked, so courses are requested only once both
        // the grade group and the subject group have a choice.
        if (-1 == gradeCheckId || -1 == subjectCheckId) return;
        loadCourseData(gradeCheckId, subjectCheckId);
    }

    /**
     * 课程查询信息
     */
    private void loadCourseData(final int gradeId, final int subjectId) {
        // This shows the spinner for a page-1 load that was not started by a pull gesture. In this
        // class, pages after 1 come only from pull-up, where the spinner is already running.
        if (!mGvCourse.isRefreshing() && currentPageIndex == 1) {
            mGvCourse.setRefreshing(true);
        }

        // An id outside the list's index range leaves the value null, so that filter is left out
        // of the request. ALLID gives 9999 - 1000 = 8999, which is past any grade list shorter
        // than 9000, and a subject id outside 2000 to 2000 + size - 1 omits subjectId.
        String gId = null;
        if (gradeId - GRADEID >= 0 && gradeId - GRADEID < mGrades.size())
            gId = mGrades.get(gradeId - GRADEID).getId();
        final String gradeIdString = gId;

        String sId = null;
        if (subjectId - SUBJECTID >= 0 && subjectId - SUBJECTID < mSubjects.size())
            sId = mSubjects.get(subjectId - SUBJECTID).getId();
        final String subjectIdString = sId;

        StringRequest courseRequest = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl() + "getCourseCenter.htm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            LogUtils.debug(s.toString());
                            if (jsonObject.getBoolean("result")) {
                                // Page 1 replaces the shown list, and any later page is appended
                                // to it.
                                if (currentPageIndex == 1) {
                                    courses.clear();
                                }
                                JSONArray ja = jsonObject.getJSONArray("message");
                                maxPageIndex = jsonObject.getInt("maxPageIndex");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    courses.add(new Gson().fromJson(obj.toString(), Course.class));
                                }
                                // On the last page only pull-down stays enabled. For example, page
                                // 3 of 3 sets PULL_FROM_START, while page 2 of 3 sets BOTH so
                                // pull-up can fetch page 3.
                                if(currentPageIndex >= maxPageIndex){
                                   mGvCourse.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }else{
                                    mGvCourse.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            } else {
                                ToastUtils.displayTextShort(mMainActivity, jsonObject.getString("message"));
                            }
                            // This runs after both a true and a false result, so the grid redraws
                            // and the spinner stops either way.
                            mCourseAdapter.notifyDataSetChanged();
                            mGvCourse.onRefreshComplete();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.debug("获取课程信息失败" + volleyError.toString());
                ToastUtils.displayTextShort(mMainActivity, "获取课程信息失败");
                // 上拉加载失败时退回已加载的页，下次上拉重新加载这一页
                if (currentPageIndex > 1) {
                    currentPageIndex--;
                }
                if (mGvCourse != null && mGvCourse.isRefreshing()) {
                    mGvCourse.onRefreshComplete();
                }
            }
        }) {
            // Volley calls this when it builds the body, so orderBy, keywordMessage and
            // currentPageIndex are read then. auth joins, in order, gradeId and subjectId if
            // present, then orderBy, random and time, while keywordMessage, pageIndex and
            // pageNumber are sent unsigned. For example, grade "3", no subject, PUBLISH_TIME,
            // random 7 and time T hash "3PUBLISH_TIME7" + T.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> paramsMap = new HashMap<>();
                String auth = "";
                if (gradeIdString != null) {
                    auth += gradeIdString;
                    paramsMap.put("gradeId", gradeIdString);
                }
                if (subjectIdString != null) {
                    auth += subjectIdString;
                    paramsMap.put("subjectId", subjectIdString);
                }
                auth += orderBy;
                paramsMap.put("strOrderBy", orderBy);

                String keywordMessage = mMainActivity.getKeywordMessage();
                if (!Validators.isEmpty(keywordMessage)) {
                    paramsMap.put("keywordMessage", keywordMessage);
                }

                paramsMap.put("random", String.valueOf(new Random().nextInt(100)));
                paramsMap.put("time", DateUtils.date2StringBySecond(new Date()));
                auth += paramsMap.get("random");
                auth += paramsMap.get("time");
                paramsMap.put("pageIndex", currentPageIndex + "");
                // Each requested page holds up to 20 courses.
                paramsMap.put("pageNumber", "20");
                paramsMap.put("auth", SecurityUtils.encodeByMD5(auth));
                return paramsMap;
            }
        };
        HttpClientRequest.getInstance(mMainActivity).addRequest(courseRequest, TAG);
    }

    /**
     * 初始化GridView
     */
    private void initCourseGridView() {
        // The adapter is built over the courses list that the course replies later clear, append
        // to and signal with notifyDataSetChanged.
        mCourseAdapter = new CourseAdapter(mMainActivity, courses);
        mGvCourse.setAdapter(mCourseAdapter);
        //设置空View
        View emptyView = LayoutInflater.from(mMainActivity).inflate(R.layout.no_search_course, null);
        emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mGvCourse.setEmptyView(emptyView);

        // 为刷新头部和尾部设置显示名称
        ILoadingLayout startLabels = mGvCourse.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新数据");// 刷新时
        startLabels.setReleaseLabel("松开立即刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mGvCourse.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多数据");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载更多数据");// 刷新时
        endLabels.setReleaseLabel("松开加载更多数据");// 上拉达到一定距离时，显示的提示

        mGvCourse.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // This stamps the header's last-update label with the current date and time before
                // reloading.
                String label = android.text.format.DateUtils.formatDateTime(mMainActivity.getApplicationContext(), System.currentTimeMillis(),
                        android.text.format.DateUtils.FORMAT_SHOW_TIME | android.text.format.DateUtils.FORMAT_SHOW_DATE
                                | android.text.format.DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                downGetDataTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // The next page is requested only while pages remain. For example, at page 2 of
                // maxPageIndex 3 this asks for page 3, and at page 3 it sends nothing.
                if(currentPageIndex < maxPageIndex){
                    upGetDataTask();
                }
            }
        });
    }

    /**
     *  上拉刷新数据加载
     */
    private void upGetDataTask() {
        loadCourseData(currentPageIndex + 1);
    }

    /**
     * 下拉刷新数据加载
     */
    private void downGetDataTask() {
        // With no grades loaded there is nothing to filter by, so the pull restarts the chain from
        // the grade request instead of loading page 1.
        if (mGrades.isEmpty()){
            loadGradeData();
        }else{
            loadCourseData(1);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Requests added under TAG are cancelled before unbinding, because their callbacks use the
        // bound views and mMainActivity.
        HttpClientRequest.getInstance(mMainActivity).cancelAllRequests(CourseFragment.TAG);
        ButterKnife.unbind(this);
    }
}
