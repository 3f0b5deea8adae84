/*
 * Shows a teacher's courses in one of four tabs chosen by a radio group: local videos read from an
 * on-device model, two lists from server endpoints, and a favourites list, shown beside a video
 * player and a details panel. A tab change clears the shared courses list, resets paging, derives
 * layoutStatus from selectId, and sets panels and adapter in updatePlayerLayout. It then loads
 * page 1, and every loader refills that same list, which both adapters wrap. Server callbacks and
 * the local-loading thread both reach views only on the main thread. Pull-to-refresh pages through
 * currentPageIndex and maxPageIndex, and a broadcast receiver registered for the view's lifetime
 * patches or reloads the list.
 */
package com.quatenex.nuttywke.android.activity.fragment.mycourse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.quatenex.littleapple.utils.ContextUtils;
import com.quatenex.littleapple.utils.SecurityUtils;
import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.Validators;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.UploadActivity;
import com.quatenex.nuttywke.android.activity.VedioEditActivity;
import com.quatenex.nuttywke.android.activity.fragment.BaseFragment;
import com.quatenex.nuttywke.android.adapter.CourseRecyclerAdapter;
import com.quatenex.nuttywke.android.adapter.MyCourseRecyclerAdapter;
import com.quatenex.nuttywke.android.common.Constants;
import com.quatenex.nuttywke.android.customview.PercentLinearLayout;
import com.quatenex.nuttywke.android.customview.RecordGridItemDecoration;
import com.quatenex.nuttywke.android.customview.pulltoreflash.ILoadingLayout;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshBase;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshScrollView;
import com.quatenex.nuttywke.android.entity.Course;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.entity.VideoResource;
import com.quatenex.nuttywke.android.model.LocalVedioResourceModel;
import com.quatenex.nuttywke.android.player.MyCourseGiraffePlayer;
import com.quatenex.nuttywke.android.util.LogUtils;
import com.quatenex.nuttywke.android.util.entity.CourseUtil;

import java.io.File;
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
 * 我的课程教师界面
 */
public class MyCourseTeacherFragment extends BaseFragment {

    /**
     * Serves as the tag on every Volley request this fragment sends, so all of them can be
     * cancelled at once, and as one of the two broadcast actions the receiver accepts.
     */
    public static final String TAG = "MyCourseTeacherFragment";

    @Bind(R.id.line_horizontal)
    View lineHorizontal;
    @Bind(R.id.line_vertical)
    View lineVertical;
    @Bind(R.id.no_net)
    RelativeLayout noNetLayout;
    @Bind(R.id.app_video_box)
    RelativeLayout playerLayout;
    @Bind(R.id.mycourse_teacher_player_layout)
    LinearLayout allPlayerLayout;

    @Bind(R.id.mycourse_teacher_radiogroup)
    RadioGroup mRadiogroup;
    @Bind(R.id.mycourse_teacher_radiobtn_local)
    RadioButton radiobtnLocal;

    @Bind(R.id.mycourse_teacher_PullToRefreshScrollView)
    PullToRefreshScrollView mPullToRefreshScrollView;
    @Bind(R.id.mycourse_teacher_RecyclerView)
    RecyclerView mRecyclerView;
    @Bind(R.id.mycourse_play_informatioon_layout)
    PercentRelativeLayout mInformatioonLayout;
    @Bind(R.id.mycourse_play_informatioon_layout_line)
    View line;
    @Bind(R.id.mycourse_play_informatioon_time)
    TextView timeText;
    @Bind(R.id.mycourse_play_informatioon_type)
    ImageView typeImageView;
    @Bind(R.id.mycourse_play_informatioon_class)
    TextView classText;
    @Bind(R.id.mycourse_play_informatioon_description)
    TextView descriptionText;
    @Bind(R.id.mycourse_play_informatioon_deletebtn)
    TextView deleteBtn;
    @Bind(R.id.mycourse_play_informatioon_upload)
    TextView uploadBtn;
    @Bind(R.id.mycourse_teacher_no_course)
    PercentRelativeLayout noCourseLayout;
    @Bind(R.id.mycourse_play_informatioon_ScrollView)
    ScrollView mScrollView;
    @Bind(R.id.mycourse_play_informatioon)
    PercentLinearLayout playInformationLayout;

    /**课程界面*/
    @Bind(R.id.mycourse_play_local_informatioon)
    PercentLinearLayout localInformationLayout;
    @Bind(R.id.mycourse_play_local_informatioon_layout)
    PercentRelativeLayout mLocalInformatioonLayout;
    @Bind(R.id.mycourse_play_local_informatioon_time)
    TextView timeLocalText;
    @Bind(R.id.mycourse_play_local_informatioon_deletebtn)
    TextView deleteLocalBtn;
    @Bind(R.id.mycourse_play_local_informatioon_edit)
    TextView editBtn;
    @Bind(R.id.mycourse_play_local_informatioon_edit_text)
    TextView editTxt;
    @Bind(R.id.mycourse_play_local_informatioon_text)
    TextView editText;
    @Bind(R.id.mycourse_play_local_vedio_edit)
    TextView vedioEditBtn;
    @Bind(R.id.mycourse_play_local_informatioon_line)
    View lineLocal;


    /**无课程*/
    @Bind(R.id.no_mycourse)
    PercentRelativeLayout noMycourseLayout;


    /**
     * The one list read by both adapters and written by every loader. It is cleared and refilled
     * in place and never reassigned, so an adapter built over it sees each new load once it is
     * notified.
     */
    private List<Course> courses = new ArrayList<>();

    // 0:无课程信息界面,1:课程信息界面,2:课程收藏列表
    private int layoutStatus = 0;

    private MyCourseGiraffePlayer mPlayer;
    private MyCourseRecyclerAdapter mMyCourseAdapter;
    private CourseRecyclerAdapter mCourseAdapter;
    /**
     * Last page number the server reported. A pull-up asks for the next page only while
     * currentPageIndex is below it.
     */
    private int maxPageIndex;
    /**
     * 1-based page being loaded or last loaded. A failed load of page n>1 steps it back to n-1.
     */
    private int currentPageIndex;

    //当前选择的按钮
    private int selectId;
    /**
     * Index into courses of the item shown in the detail panel, or -1 for none. It is reset to -1
     * on reloads and removals, because positions shift then.
     */
    private int selectPosition = -1;


    /**
     * Posts to the looper of the thread that creates the fragment, normally the main thread. That
     * is why GetCourse's results can touch views from here.
     */
    private Handler mHandler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycourse_teacher, container, false);
        // Must come before initCourseGridView and initRadioGroup, both of which read bound fields.
        ButterKnife.bind(this, view);

        initCourseGridView();
        initRadioGroup();
        LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) allPlayerLayout.getLayoutParams();
        // The player column gets 1050/1920 of the screen width: 1050 px on a 1920-wide screen, 700
        // px on a 1280-wide one. The multiply comes first so integer division does not truncate
        // the ratio to 0.
        linearLayoutParams.width = NuttywkeApplication.screenWidth * 1050 / 1920;
        allPlayerLayout.setLayoutParams(linearLayoutParams);

        IntentFilter filter =new IntentFilter();
        filter.addAction(TAG);
        filter.addAction("ChangeCollect");
        // Registered on the activity, and unregistered in onDestroyView. Each onCreateView must
        // therefore be paired with exactly one onDestroyView, since unregistering a receiver that
        // is not registered throws.
        mMainActivity.registerReceiver(mReceiver,filter);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only a player that exists and is playing; a paused or never-created player is
        // left untouched.
        if (mPlayer!=null&&mPlayer.isPlaying()){
            mPlayer.onPause();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment switched by hide/show gets this callback rather than onPause, so playback is
        // paused here too.
        if (hidden&&mPlayer!=null&&mPlayer.isPlaying()){
            mPlayer.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A player that was full screen is put back into full screen on return.
        if (mPlayer != null && mPlayer.isFullScreen()) {
            mPlayer.fullScreen();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels in-flight requests before the views are unbound, so no response listener of this
        // fragment runs against null view fields.
        HttpClientRequest.getInstance(mMainActivity).cancelAllRequests(TAG);
        ButterKnife.unbind(this);
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        mMainActivity.unregisterReceiver(mReceiver);
    }

    @Override
    public boolean onBackPressed() {
        // Back first leaves full screen and consumes the event. Returning false leaves back
        // handling to the caller.
        if (mPlayer != null && mPlayer.isFullScreen()) {
            mPlayer.fullScreenExit();
            return true;
        }
        return false;
    }

    private void initRadioGroup(){
        mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stored before reloading, since every later step branches on selectId.
                selectId = checkedId;
                updateViewWithCheckRadio();
            }
        });
        // When this changes the checked state, the listener fires and starts the first load while
        // the view is still being created.
        radiobtnLocal.setChecked(true);
    }

    private void updateViewWithCheckRadio(){
        // Dropping the old tab's requests stops their responses from clearing or appending pages
        // to the newly selected tab's list.
        cleraDate();
        HttpClientRequest.getInstance(mMainActivity).cancelAllRequests(TAG);

        updateLayoutStatus();
        //如果没有网络且不是本地
        if (!ContextUtils.hasNetwork(mMainActivity)&&selectId!=R.id.mycourse_teacher_radiobtn_local){
            noNetLayout.setVisibility(View.VISIBLE);
            noCourseLayout.setVisibility(View.GONE);
            noNetLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ContextUtils.hasNetwork(mMainActivity)){
                        noNetLayout.setVisibility(View.GONE);
                        updatePlayerLayout();
                        loadCourseData(1);
                    }
                }
            });
        }else {
            noNetLayout.setVisibility(View.GONE);
            updatePlayerLayout();
            loadCourseData(1);
        }
    }

    /**
     * Resets paging to page 1 and drops the selection together with the list contents.
     */
    private void cleraDate(){
        selectPosition = -1;
        currentPageIndex = 1;
        courses.clear();
    }
    private void updateLayoutStatus(){
        // Every tab change and every pull-down passes through here, so the current video is paused
        // before the panels change.
        if (mPlayer!=null){
            mPlayer.onPause();
        }
        // The local, yun and publish tabs start at 0 (nothing selected), and collect uses 2. A
        // selectId matching no case leaves layoutStatus unchanged.
        switch (selectId){
            case R.id.mycourse_teacher_radiobtn_local:
            case R.id.mycourse_teacher_radiobtn_yun:
            case R.id.mycourse_teacher_radiobtn_publish:
                layoutStatus = 0;
                break;
            case R.id.mycourse_teacher_radiobtn_collect:
                layoutStatus = 2;
                break;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 重新加载本地课程列表
            if (intent.getBooleanExtra("Refresh",false)){
                // GetCourse swaps in the local list through mHandler. This override then posts a
                // second task on the same handler, so the selection and panel reset runs after
                // that list swap.
                new GetCourse(){
                    @Override
                    public void run() {
                        super.run();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Skips the reset if the views were unbound while the thread ran.
                                if (noCourseLayout == null) {
                                    return;
                                }
                                selectPosition = -1;
                                layoutStatus = 0;
                                updatePlayerLayout();
                            }
                        });
                    }
                }.start();

            }else if (selectId==R.id.mycourse_teacher_radiobtn_local&&layoutStatus==1&&selectPosition>=0){
                // The edited item is the one shown in the detail panel. It is re-read by id and
                // replaced at selectPosition, and the edit panel is redrawn from the new copy.
                LocalVedioResourceModel localVedioResourceModel = LocalVedioResourceModel.instance(mMainActivity);
                LocalVedioResource localVedioResource = localVedioResourceModel.getLocalVedioResource(courses.get(selectPosition).getId());
                courses.remove(selectPosition);
                courses.add(selectPosition, CourseUtil.changeLocalVedioToCourse(localVedioResource));
                updateEditView(courses.get(selectPosition));
            }else {
                // 判断刷新是否为取消收藏
                if (selectId==R.id.mycourse_teacher_radiobtn_collect){
                    // A missing or empty resourceId ends here. Otherwise only the first course
                    // with that id is removed, through the collect tab's adapter.
                    final String resourceId = intent.getStringExtra("resourceId");
                    if (Validators.isEmpty(resourceId)){
                        return;
                    }
                    for (int i = 0; i<courses.size();i++){
                        Course course = courses.get(i);
                        if (resourceId.equals(course.getId())){
                            mCourseAdapter.removeData(i);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Picks panels and adapter from layoutStatus. Status 1 shows the current tab's detail panel
     * over a 2-column grid. Status 2 hides the player column and uses a 5-column grid with the
     * collect adapter. Any other value shows the no-selection panel over 2 columns. Each adapter
     * is created once, over courses, and reused.
     */
    public void updatePlayerLayout(){
        if (layoutStatus==1){
            if (selectId==R.id.mycourse_teacher_radiobtn_publish){
                showPublish();
            }else if (selectId==R.id.mycourse_teacher_radiobtn_yun){
                showYun();
            }else if (selectId==R.id.mycourse_teacher_radiobtn_local){
                showLocalEdit();
            }
            // A fresh GridLayoutManager on each call, because the column count differs between
            // states.
            mRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 2));
            if (mMyCourseAdapter==null){
                mMyCourseAdapter = new MyCourseRecyclerAdapter(mMainActivity, courses,this);
            }
            mRecyclerView.setAdapter(mMyCourseAdapter);
        }else if (layoutStatus==2){
            showCollect();
            mRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 5));
            if (mCourseAdapter==null){
                mCourseAdapter = new CourseRecyclerAdapter(mMainActivity,courses);
            }
            mRecyclerView.setAdapter(mCourseAdapter);
        }else {
            showNoMyCourse();
            mRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 2));
            if (mMyCourseAdapter==null){
                mMyCourseAdapter = new MyCourseRecyclerAdapter(mMainActivity, courses,this);
            }
            mRecyclerView.setAdapter(mMyCourseAdapter);
        }
    }

    /**
     * Player and scroll area shown with the local info panel, the server info panel hidden.
     */
    public void showLocalEdit() {
        playerLayout.setVisibility(View.VISIBLE);
        allPlayerLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.VISIBLE);
        playInformationLayout.setVisibility(View.GONE);
        localInformationLayout.setVisibility(View.VISIBLE);
        noMycourseLayout.setVisibility(View.GONE);
    }

    /**
     * Same as showPublish, except that the delete and upload buttons are visible.
     */
    public void showYun() {
        playerLayout.setVisibility(View.VISIBLE);
        allPlayerLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.VISIBLE);
        playInformationLayout.setVisibility(View.VISIBLE);
        deleteBtn.setVisibility(View.VISIBLE);
        uploadBtn.setVisibility(View.VISIBLE);
        localInformationLayout.setVisibility(View.GONE);
        noMycourseLayout.setVisibility(View.GONE);
    }

    public void showPublish() {
        playerLayout.setVisibility(View.VISIBLE);
        allPlayerLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.VISIBLE);
        playInformationLayout.setVisibility(View.VISIBLE);
        deleteBtn.setVisibility(View.GONE);
        uploadBtn.setVisibility(View.GONE);
        localInformationLayout.setVisibility(View.GONE);
        noMycourseLayout.setVisibility(View.GONE);
    }

    /**
     * Hides the player column and both info panels.
     */
    public void showCollect() {
        playerLayout.setVisibility(View.GONE);
        allPlayerLayout.setVisibility(View.GONE);
        mScrollView.setVisibility(View.GONE);
        localInformationLayout.setVisibility(View.GONE);
        playInformationLayout.setVisibility(View.GONE);
        noMycourseLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps the column visible but replaces the player and scroll area with the no_mycourse panel;
     * the delete and release paths call it after removing the shown item.
     */
    public void showNoMyCourse() {
        playerLayout.setVisibility(View.GONE);
        allPlayerLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
        localInformationLayout.setVisibility(View.GONE);
        playInformationLayout.setVisibility(View.GONE);
        noMycourseLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Plays a server video and fills the server info panel from the course and its resource. The
     * player is created on first use and reused afterwards, being paused before each new play.
     */
    public void PlayerVideo(final Course course, VideoResource videoResource) {
        if (mPlayer == null) {
            mPlayer = new MyCourseGiraffePlayer(mMainActivity);
        }else {
            mPlayer.onPause();
        }
        String url = "http://" + videoResource.getDomainName() + videoResource.getPath();
        mPlayer.play(url);
        mPlayer.setComment();
        mPlayer.setTitle(videoResource.getTitle());

        // Keeps only the text before the first dot, so a value ending in ".0" loses that suffix. A
        // value with no dot is kept whole.
        timeText.setText(course.getUploadTime().split("\\.")[0]);

        // Type "1" hides the type icon. Any other value, including null, shows it at 70/1920 of
        // the screen width by 30/1080 of the height, which is 70 by 30 px on a 1920x1080 screen.
        if ("1".equals(videoResource.getType())) {
            typeImageView.setVisibility(View.GONE);
        } else {
            typeImageView.setVisibility(View.VISIBLE);
            PercentRelativeLayout.LayoutParams typeParams = (PercentRelativeLayout.LayoutParams) typeImageView
                    .getLayoutParams();
            typeParams.width = NuttywkeApplication.screenWidth * 70 / 1920;
            typeParams.height = NuttywkeApplication.screenHeight * 30 / 1080;
            typeImageView.setLayoutParams(typeParams);
        }
        classText.setText(videoResource.getPathname());
        descriptionText.setText(videoResource.getDescription());

        // 20/1080 of the screen height: 20 px at 1080, and 13 px at 720 (720*20/1080 = 13.33,
        // truncated).
        int padding = NuttywkeApplication.screenHeight * 20 / 1080;

        timeText.setPadding(0, padding, 0, padding);
        deleteBtn.setPadding(0, padding, 0, padding);
        uploadBtn.setPadding(0, padding, 0, padding);

        PercentLinearLayout.LayoutParams classParams = (PercentLinearLayout.LayoutParams) classText.getLayoutParams();
        classParams.topMargin = padding;
        classText.setLayoutParams(classParams);

        PercentLinearLayout.LayoutParams descriptionParams = (PercentLinearLayout.LayoutParams) descriptionText.getLayoutParams();
        descriptionParams.topMargin = padding;
        descriptionText.setLayoutParams(descriptionParams);
        // The publish tab binds no button listeners. On the yun tab the delete and upload
        // listeners are set again on each call, so they act on the course played last.
        if (selectId==R.id.mycourse_teacher_radiobtn_publish){


        }else if (selectId==R.id.mycourse_teacher_radiobtn_yun){
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The course may have left the list since it was shown, for example after a
                    // reload. In that case the tap does nothing.
                    if (courses.indexOf(course)>=0){
                        mPlayer.onPause();
                        deleteYunCourseData(course);
                    }
                }
            });
            uploadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPlayer.onPause();
                    releaseFromDrafts(course.getId());
                }
            });
        }
    }

    /**
     * Plays the local file path directly, then fills the local edit panel.
     */
    public void PlayerLocalVideo(final Course course){
        if (mPlayer == null) {
            mPlayer = new MyCourseGiraffePlayer(mMainActivity);
        }else {
            mPlayer.onPause();
        }
        mPlayer.play(course.getPath());
        mPlayer.setComment();
        mPlayer.setTitle(course.getTitle());
        updateEditView(course);
    }

    /**
     * Returns early unless a course is given and the local tab is active, so a broadcast arriving
     * on another tab never writes to the local panel. Listeners are set again on each call and
     * capture the course passed last.
     */
    private void updateEditView(final Course course){
        if (course==null||selectId!=R.id.mycourse_teacher_radiobtn_local){
           return;
        }
        timeLocalText.setText(course.getTitle());
        int padding = NuttywkeApplication.screenHeight * 20 / 1080;
        deleteLocalBtn.setPadding(0, padding, 0, padding);
        deleteLocalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlayer.onPause();
                LocalVedioResourceModel localVedioResourceModel = LocalVedioResourceModel.instance(mMainActivity);
                // The model record is removed whether or not the file still exists on disk.
                localVedioResourceModel.removeLocalVedioResource(course.getId());
                File file = new File(course.getPath());
                if (file.exists()){
                    file.delete();
                }
                // The selection is cleared and the empty panel shown before the adapter drops the
                // item.
                selectPosition = -1;
                showNoMyCourse();
                mMyCourseAdapter.removeDate(course);
            }
        });

        vedioEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mMainActivity,VedioEditActivity.class);
                // Passes a LocalVedioResource converted from the course, not the course itself.
                i.putExtra("LocalVedioResource",CourseUtil.changeCourseToLocalVedio(course));
                startActivity(i);
            }
        });

        // getIsEdit()==0 shows the edit prompt and a button 50/1080 of the screen height tall. Any
        // other value hides both and shows editTxt with a 30/1080 top margin instead, which is 30
        // px at 1080.
        if (course.getIsEdit()==0){
            editText.setVisibility(View.VISIBLE);
            editBtn.setVisibility(View.VISIBLE);
            editTxt.setVisibility(View.GONE);

            PercentLinearLayout.LayoutParams editTextParams = (PercentLinearLayout.LayoutParams)editText.getLayoutParams();
            editTextParams.topMargin = padding;
            editText.setLayoutParams(editTextParams);
            PercentLinearLayout.LayoutParams editBtnParams = (PercentLinearLayout.LayoutParams)editBtn.getLayoutParams();
            editBtnParams.topMargin = padding;
            editBtnParams.height = NuttywkeApplication.screenHeight*50/1080;
            editBtn.setLayoutParams(editBtnParams);

            editBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mMainActivity, UploadActivity.class);
                    intent.putExtra("Course", course);
                    // Started for a result with Constants.REQUEST_CODE; the result is not handled
                    // in this class.
                    startActivityForResult(intent, Constants.REQUEST_CODE);
                }

            });
        }else {
            editText.setVisibility(View.GONE);
            editBtn.setVisibility(View.GONE);
            editTxt.setVisibility(View.VISIBLE);
            PercentLinearLayout.LayoutParams editTxtParams = (PercentLinearLayout.LayoutParams)editTxt.getLayoutParams();
            editTxtParams.topMargin = NuttywkeApplication.screenHeight*30/1080;
            editTxt.setLayoutParams(editTxtParams);
        }

    }

    /**
     * Records the requested page, then dispatches by tab. The local tab turns pull-to-refresh off,
     * because GetCourse reads the whole local list with no paging. The server tabs post to a named
     * endpoint, and collect uses loadMyCourseData. The pull mode is switched on again only by a
     * successful server load.
     */
    private void loadCourseData(int index) {
        currentPageIndex = index;
        switch (selectId){
            case R.id.mycourse_teacher_radiobtn_local:
                mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                new GetCourse().start();
                break;
            case R.id.mycourse_teacher_radiobtn_yun:
                loadCourseData("getResourceApplyList.htm");
                break;
            case R.id.mycourse_teacher_radiobtn_publish:
                loadCourseData("getResourcePublishList.htm");
                break;
            case R.id.mycourse_teacher_radiobtn_collect:
                loadMyCourseData();
                break;
        }
    }


    private void initCourseGridView() {
        //无课程布局高度
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) noCourseLayout.getLayoutParams();
        // The empty-list panel is 910/1080 of the screen height: 910 px at 1080, and 606 px at
        // 720.
        frameLayoutParams.height = NuttywkeApplication.screenHeight*910/1080;
        noCourseLayout.setLayoutParams(frameLayoutParams);


        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new RecordGridItemDecoration(mMainActivity));

        // Starts with both pull directions enabled. Loads narrow this to pull-down only once the
        // last page has arrived.
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = mPullToRefreshScrollView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新数据");// 刷新时
        startLabels.setReleaseLabel("松开立即刷新");// 下拉达到一定距离时，显示的提示

        ILoadingLayout endLabels = mPullToRefreshScrollView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多数据");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载更多数据");// 刷新时
        endLabels.setReleaseLabel("松开加载更多数据");// 上拉达到一定距离时，显示的提示

        // OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                String label = DateUtils.formatDateTime(mMainActivity.getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
// 更新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down pauses the player, returns to the no-selection panels and then
                // reloads page 1.
                updateLayoutStatus();
                updatePlayerLayout();
                downGetDataTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Asks for the next page only while the server has reported more pages.
                if (currentPageIndex < maxPageIndex) {
                    upGetDataTask();
                }
            }
        });
    }

    private void upGetDataTask() {
        // The next page after the last one requested; on failure, the error listener steps
        // currentPageIndex back.
        loadCourseData(currentPageIndex + 1);
    }

    private void downGetDataTask() {
        loadCourseData(1);
    }

    /**
     * Hides the tab bar, the list and the dividers together with the activity's own views, then
     * re-runs updatePlayerLayout. setAllVisible reverses each of these steps.
     */
    public void setAllGone(){
        mMainActivity.setAllGone();
        mRadiogroup.setVisibility(View.GONE);
        mPullToRefreshScrollView.setVisibility(View.GONE);
        updatePlayerLayout();
        lineHorizontal.setVisibility(View.GONE);
        lineVertical.setVisibility(View.GONE);
    }

    public void setAllVisible(){
        mMainActivity.setAllVisible();
        mRadiogroup.setVisibility(View.VISIBLE);
        mPullToRefreshScrollView.setVisibility(View.VISIBLE);
        updatePlayerLayout();
        lineHorizontal.setVisibility(View.VISIBLE);
        lineVertical.setVisibility(View.VISIBLE);
    }

    /**
     * 通过网络获取课程
     */
    private void loadCourseData(String url) {
        // 开始加载loading
        if (!mPullToRefreshScrollView.isRefreshing() && currentPageIndex == 1) {
            // Shows the spinner only for a page-1 load that a pull did not start, such as a tab
            // change or a retry.
            mPullToRefreshScrollView.setRefreshing(true);
        }

        // POSTs to the server base URL plus the endpoint name. Volley delivers both listeners on
        // the main thread, so they can touch views.
        StringRequest courseRequest = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl()+url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            LogUtils.debug(response.toString());
                            if (jsonObject.getBoolean("result")) {
                                // Page 1 replaces the list and later pages append to it. On a
                                // pull-down the old items therefore stay until this response
                                // arrives.
                                if (currentPageIndex == 1) {
                                    courses.clear();
                                }
                                JSONArray ja = jsonObject.getJSONArray("message");
                                maxPageIndex = jsonObject.getInt("maxPageIndex");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    // Each element maps onto Course by matching Gson field names.
                                    Course course = new Gson().fromJson(obj.toString(), Course.class);
                                    courses.add(course);
                                }
                                // Example: after page 3 of 3, only pull-down stays enabled; after
                                // page 2 of 3, both directions stay enabled.
                                if (currentPageIndex >= maxPageIndex) {
                                    mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            } else {
                                ToastUtils.displayTextShort(mMainActivity, jsonObject.getString("message"));
                            }
                            // The reload may have moved or replaced the shown item, so the
                            // selection is dropped.
                            selectPosition = -1;
                            // The server tabs run with layoutStatus 0 or 1, and updatePlayerLayout
                            // has already created mMyCourseAdapter for both of those states.
                            mMyCourseAdapter.notifyDataSetChanged();
                            mPullToRefreshScrollView.onRefreshComplete();
                            if (courses.isEmpty()){
                                noCourseLayout.setVisibility(View.VISIBLE);
                            }else {
                                noCourseLayout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("获取课程信息失败" + error.toString());
                ToastUtils.displayTextShort(mMainActivity, "获取课程信息失败");
                // Example: a failed request for page 4 sets the index back to 3, so the next
                // pull-up asks for page 4 again. A failed page 1 stays at 1.
                if (currentPageIndex > 1) {
                    currentPageIndex--;
                }
                mPullToRefreshScrollView.onRefreshComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("userId", NuttywkeApplication.getLoginUser(mMainActivity).getId());
                // random is 0 to 99 and time is the current time to the second. Both feed into
                // auth below.
                paramsMap.put("random", String.valueOf(new Random().nextInt(100)));
                paramsMap.put("time", com.quatenex.littleapple.utils.DateUtils.date2StringBySecond(new Date()));
                paramsMap.put("pageIndex", "" + currentPageIndex);
                paramsMap.put("pageNumber", "10");
                // auth is the MD5 of userId, random and time joined in that order with no
                // separator. pageNumber asks for 10 items per page.
                paramsMap.put("auth", SecurityUtils.encodeByMD5(paramsMap.get("userId")
                        + paramsMap.get("random") + paramsMap.get("time")));
                return paramsMap;
            }
        };
        HttpClientRequest.getInstance(mMainActivity).addRequest(courseRequest,TAG);
    }

    private void loadMyCourseData() {
        // 开始加载loading
        if (!mPullToRefreshScrollView.isRefreshing() && currentPageIndex == 1) {
            // Same flow as the server-tab loader, but for favourites, with 20 items per page and
            // fields copied by hand.
            mPullToRefreshScrollView.setRefreshing(true);
        }

        StringRequest courseRequest = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl()+"getMyFvList.htm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            LogUtils.debug(response.toString());
                            if (jsonObject.getBoolean("result")) {
                                if (currentPageIndex == 1) {
                                    courses.clear();
                                }
                                JSONArray ja = jsonObject.getJSONArray("message");
                                maxPageIndex = jsonObject.getInt("maxPageIndex");
                                for (int i = 0; i < ja.length(); i++) {
                                    JSONObject obj = ja.getJSONObject(i);
                                    // Built field by field from this endpoint's keys; "username"
                                    // fills both userName and author.
                                    Course course = new Course();
                                    course.setId(obj.getString("id"));
                                    course.setUserName(obj.getString("username"));
                                    course.setAuthor(obj.getString("username"));
                                    course.setDirId(obj.getString("dirId"));
                                    course.setResDescription(obj.getString("description"));
                                    course.setTitle(obj.getString("title"));
                                    course.setPicturePath(obj
                                            .getString("picturepath"));
                                    course.setReadTime(obj.getString("readTimes"));
                                    course.setKeywords(obj.getString("keywords"));
                                    courses.add(course);
                                }
                                if (currentPageIndex >= maxPageIndex) {
                                    mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            } else {
                                ToastUtils.displayTextShort(mMainActivity, jsonObject.getString("message"));
                            }
                            // Notifies mCourseAdapter, which updatePlayerLayout set up for
                            // layoutStatus 2 before this request was sent.
                            mCourseAdapter.notifyDataSetChanged();
                            mPullToRefreshScrollView.onRefreshComplete();
                            if (courses.isEmpty()){
                                noCourseLayout.setVisibility(View.VISIBLE);
                            }else {
                                noCourseLayout.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("获取课程信息失败" + error.toString());
                ToastUtils.displayTextShort(mMainActivity, "获取课程信息失败");
                if (currentPageIndex > 1) {
                    currentPageIndex--;
                }
                mPullToRefreshScrollView.onRefreshComplete();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("userId", NuttywkeApplication.getLoginUser(mMainActivity).getId());
                paramsMap.put("random", String.valueOf(new Random().nextInt(100)));
                paramsMap.put("time", com.quatenex.littleapple.utils.DateUtils.date2StringBySecond(new Date()));
                paramsMap.put("pageIndex", "" + currentPageIndex);
                paramsMap.put("pageNumber", "20");
                paramsMap.put("auth", SecurityUtils.encodeByMD5(paramsMap.get("userId")
                        + paramsMap.get("random") + paramsMap.get("time")));
                return paramsMap;
            }
        };
        HttpClientRequest.getInstance(mMainActivity).addRequest(courseRequest,TAG);
    }

    /**
     * Posts the course id to releaseFromDrafts.htm. On success it clears the selection, shows the
     * empty panel and removes the course at the position it holds now, since the list may have
     * changed while the request was out. The server's message is shown whether the result is true
     * or false.
     */
    private void releaseFromDrafts(final String resourceId) {
        StringRequest courseRequest = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl()+"releaseFromDrafts.htm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            LogUtils.debug(response.toString());
                            if (jsonObject.getBoolean("result")) {
                                selectPosition = -1;
                                showNoMyCourse();
                                int position = getCoursePosition(resourceId);
                                // If the course is gone from the list, this returns before the
                                // toast line, so no message is shown.
                                if (position<0){
                                    return;
                                }
                                mMyCourseAdapter.removeDate(position);
                            }
                            ToastUtils.displayTextShort(mMainActivity, jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("提交审核失败" + error.toString());
                ToastUtils.displayTextShort(mMainActivity, "提交审核失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("resourceId", resourceId);
                paramsMap.put("random", String.valueOf(new Random().nextInt(100)));
                paramsMap.put("time", com.quatenex.littleapple.utils.DateUtils.date2StringBySecond(new Date()));
                // Here auth is the MD5 of resourceId, random and time, with no user id involved.
                paramsMap.put("auth", SecurityUtils.encodeByMD5(paramsMap.get("resourceId")
                        + paramsMap.get("random") + paramsMap.get("time")));
                return paramsMap;
            }
        };
        HttpClientRequest.getInstance(mMainActivity).addRequest(courseRequest,TAG);
    }

    /**
     * Linear scan by id, where the first match wins and -1 means absent. resourceId must not be
     * null.
     */
    private int getCoursePosition(String resourceId){
        for (int i = 0;i<courses.size();i++){
            if (resourceId.equals(courses.get(i).getId())){
                return i;
            }
        }
        return -1;
    }

    /**
     * Asks removeRes.htm to delete the course. On success it removes the course at its current
     * index in courses and shows the server's message.
     */
    private void deleteYunCourseData(final Course course) {
        StringRequest courseRequest = new StringRequest(Request.Method.POST, websiteConfig.getWebServerUrl()+"removeRes.htm",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            LogUtils.debug(response.toString());
                            if (jsonObject.getBoolean("result")) {
                                selectPosition = -1;
                                showNoMyCourse();
                                mMyCourseAdapter.removeDate(courses.indexOf(course));
                            }
                            ToastUtils.displayTextShort(mMainActivity, jsonObject.getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtils.debug("删除云微课失败" + error.toString());
                ToastUtils.displayTextShort(mMainActivity, "删除云微课失败");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("resourceId", course.getId());
                paramsMap.put("random", String.valueOf(new Random().nextInt(100)));
                paramsMap.put("time", com.quatenex.littleapple.utils.DateUtils.date2StringBySecond(new Date()));
                paramsMap.put("auth", SecurityUtils.encodeByMD5(paramsMap.get("resourceId")
                        + paramsMap.get("random") + paramsMap.get("time")));
                return paramsMap;
            }
        };
        HttpClientRequest.getInstance(mMainActivity).addRequest(courseRequest,TAG);
    }

    public int getLayoutStatus() {
        return layoutStatus;
    }

    /**
     * Changes no views by itself; the panels follow only when updatePlayerLayout next reads the
     * value.
     */
    public void setLayoutStatus(int layoutStatus) {
        this.layoutStatus = layoutStatus;
    }

    /**
     * Callers must pass an index into courses or -1, because the receiver indexes courses with any
     * value of 0 or more.
     */
    public void setSelectPosition(int selectPosition){
        this.selectPosition =selectPosition;
    }

    public int getSelectPosition(){
        return selectPosition;
    }

    public int getSelectId() {
        return selectId;
    }

    /**
     * Reads the logged-in user's local videos on its own thread and hands the converted list to
     * the main thread. A subclass can override run and call super.run() first, to post work that
     * runs after the list swap.
     */
    class GetCourse extends Thread{
        @Override
        public void run() {
            LocalVedioResourceModel localVedioResourceModel = LocalVedioResourceModel.instance(mMainActivity);
            List<LocalVedioResource> localVedioResources = localVedioResourceModel.getLocalVedioResourceByUserId(NuttywkeApplication.getLoginUser(mMainActivity).getId());
            // 在后台线程中只生成新列表，适配器使用的courses在主线程中替换
            final List<Course> localCourses = new ArrayList<>();
            for (int i = 0; i < localVedioResources.size(); i++) {
                // Reads from the end, so the order comes out reversed: records r0, r1, r2 become
                // courses r2, r1, r0.
                LocalVedioResource localVedioResource = localVedioResources.get(localVedioResources.size()-1-i);
                localCourses.add(CourseUtil.changeLocalVedioToCourse(localVedioResource));
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // 界面已销毁时不再更新
                    if (noCourseLayout == null) {
                        return;
                    }
                    // Replaced in place, so both adapters keep pointing at the same list.
                    courses.clear();
                    courses.addAll(localCourses);
                    if (courses.isEmpty()){
                        noCourseLayout.setVisibility(View.VISIBLE);
                    }else {
                        noCourseLayout.setVisibility(View.GONE);
                    }
                    // Notifies mMyCourseAdapter, the adapter used for layoutStatus 0 and 1.
                    mMyCourseAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
