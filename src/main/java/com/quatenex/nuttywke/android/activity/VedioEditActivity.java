/*
 * Runs a screen for editing a list of video clips, starting from the clip passed in the launch
 * intent. It plays the selected clip in an embedded player, shows one of four edit fragments
 * chosen by a radio group, and lets clips be added, reordered and selected in a horizontal list.
 * Fragments can reach the player, the clip list, the adapter and the FFmpeg helper through the
 * public methods here. Saving either stores temporary clips permanently or merges several clips
 * through FFmpeg, then closes the screen and broadcasts a refresh request; temporary files are
 * deleted when the activity is destroyed.
 */
package com.quatenex.nuttywke.android.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.littleapple.utils.Validators;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.BaseActivity;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.BaseEditFragment;
import com.quatenex.nuttywke.android.activity.fragment.dialog.SimpleDialogFragment;
import com.quatenex.nuttywke.android.activity.fragment.edit.EditPeiyFragment;
import com.quatenex.nuttywke.android.activity.fragment.edit.EditQiefFragment;
import com.quatenex.nuttywke.android.activity.fragment.edit.EditShanjFragment;
import com.quatenex.nuttywke.android.activity.fragment.edit.EditYltjFragment;
import com.quatenex.nuttywke.android.adapter.EditRecyclerViewAdapter;
import com.quatenex.nuttywke.android.adapter.drag.OnStartDragListener;
import com.quatenex.nuttywke.android.adapter.drag.SimpleItemTouchHelperCallback;
import com.quatenex.nuttywke.android.common.Constants;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.dialog.DialogFragment;
import com.quatenex.nuttywke.android.edit.FFmpegHelper;
import com.quatenex.nuttywke.android.edit.FFmpegListener;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.model.LocalVedioResourceModel;
import com.quatenex.nuttywke.android.player.EditCourseGiraffePlayer;
import com.quatenex.nuttywke.android.util.FileUtil;
import com.quatenex.nuttywke.android.util.LogUtils;
import com.quatenex.nuttywke.android.util.VedioUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频编辑界面
 */
public class VedioEditActivity extends BaseActivity{

    public static final String TAG = "VedioEditActivity";

    /**
     * Each of the four radio buttons picks one edit fragment in showFragment, and initView gives
     * all four the same left padding.
     */
    @Bind(R.id.video_edit_shanj)
    RadioButton     mShanjBtn;
    @Bind(R.id.video_edit_qief)
    RadioButton     mQiefBtn;
    @Bind(R.id.video_edit_yltj)
    RadioButton     mYltjBtn;
    @Bind(R.id.video_edit_peiy)
    RadioButton     mPeiyBtn;
    @Bind(R.id.video_edit_radiogroup)
    RadioGroup      editRadioGroup;

    /**
     * Horizontal strip of clips, backed by mEditRecyclerViewAdapter and reorderable by dragging.
     */
    @Bind(R.id.bottom_vedio_edit_recyclerview)
    RecyclerView    editRecyclerView;

    private EditRecyclerViewAdapter mEditRecyclerViewAdapter;
    /**
     * The edit fragment now on screen; every showFragment call replaces it with a new instance,
     * and the player's buffering-end event tells it to start playback.
     */
    private BaseEditFragment        mEditFragment;
    private FragmentManager         mFragmentManager;
    private EditCourseGiraffePlayer mPlayer;
    /**
     * Clips under edit, in list order. The list starts with the intent clip and is handed to the
     * adapter in initView; both save buttons and showFragment read it.
     */
    private List<LocalVedioResource> mLocalVedioResources = new ArrayList<>();
    private ItemTouchHelper touchHelper;
    /**
     * Created on the thread that builds the activity, so posted Runnables run on the main thread.
     */
    private Handler mHandler = new Handler();
    private FFmpegHelper mFFmpegHelper;
    /**
     * Shown while a multi-clip merge runs and dismissed by the merge listener.
     */
    private ProgressDialog mProgressDialog;

    @Bind(R.id.edit_btn_back)
    Button mBtnBack;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode==Constants.REQUEST_CODE && resultCode == Constants.RESULT_CODE){
            if (data!=null){
                LocalVedioResource localVedioResource = (LocalVedioResource)data.getSerializableExtra("LocalVedioResource_select");
                mEditRecyclerViewAdapter.addData(localVedioResource);
            }
        }
    }

    @OnClick({R.id.edit_btn_back,R.id.edit_btn_save_vedios,R.id.edit_btn_save_vedios_all})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.edit_btn_back:
                // Calls the adapter's backDate and hides the back button; setBtnBackVisibility
                // shows it again.
                mEditRecyclerViewAdapter.backDate();
                mBtnBack.setVisibility(View.GONE);
                break;
            case R.id.edit_btn_save_vedios:
                // 保存视频片段 : 将临时片段存入本地数据，并复制对应的截图和视频文件
                for (LocalVedioResource localVedioResource : mLocalVedioResources){
                    if (localVedioResource.isTemp()){
                        LocalVedioResourceModel.instance(VedioEditActivity.this).addLocalVedioResource(localVedioResource);
                        FileUtil.copyFile(StorageDirectory.TEMP_IMAGE_PATH+localVedioResource.getId()+".jpeg",StorageDirectory.VEDIO_IMAGE_PATH+localVedioResource.getId()+".jpeg");
                        FileUtil.copyFile(StorageDirectory.TEMP_PATH+localVedioResource.getId()+".mp4",StorageDirectory.VEDIO_PATH+localVedioResource.getId()+".mp4");
                    }
                }
                onBackPress();
                break;
            case R.id.edit_btn_save_vedios_all:
                // All clip durations are summed and compared with 10*60*1000 = 600000; for
                // example, clips of 200000, 250000 and 180000 total 630000, so a toast is shown
                // and nothing is saved.
                long totalDuration = 0;
                for (LocalVedioResource localVedioResource : mLocalVedioResources){
                    totalDuration += localVedioResource.getDuration();
                }
                if (totalDuration>10*60*1000){
                    ToastUtils.displayTextShort(this,"微课长度不得超过10分钟。");
                    break;
                }
                // An empty list saves nothing and keeps the screen open. A single clip needs no
                // merge, so it is stored the same way as in the per-clip save, and the screen
                // closes.
                if (mLocalVedioResources.size()==0){
                    break;
                }else if (mLocalVedioResources.size()==1){
                    if (mLocalVedioResources.get(0).isTemp()){
                        LocalVedioResourceModel.instance(VedioEditActivity.this).addLocalVedioResource(mLocalVedioResources.get(0));
                        FileUtil.copyFile(StorageDirectory.TEMP_IMAGE_PATH+mLocalVedioResources.get(0).getId()+".jpeg",StorageDirectory.VEDIO_IMAGE_PATH+mLocalVedioResources.get(0).getId()+".jpeg");
                        FileUtil.copyFile(StorageDirectory.TEMP_PATH+mLocalVedioResources.get(0).getId()+".mp4",StorageDirectory.VEDIO_PATH+mLocalVedioResources.get(0).getId()+".mp4");
                    }
                    onBackPress();
                    break;
                }
                // Two or more clips go to the FFmpeg helper for merging. Its listener shows a
                // non-cancelable progress dialog on start and closes the screen only on finish, so
                // a failure leaves the user on this screen.
                mFFmpegHelper.hebing(mLocalVedioResources, new FFmpegListener() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        ToastUtils.displayTextShort(VedioEditActivity.this,"开始保存视频。");
                        mProgressDialog = ProgressDialog.show(VedioEditActivity.this, "提示", "总镜头保存中...", false, false);
                    }
                    @Override
                    public void onFailure(String message) {
                        super.onFailure(message);
                        ToastUtils.displayTextShort(VedioEditActivity.this,"视频保存失败。");
                        // No dialog yet when the merge could not start at all.
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                    }
                    @Override
                    public void onFinish(LocalVedioResource... resource) {
                        super.onFinish(resource);
                        ToastUtils.displayTextShort(VedioEditActivity.this,"视频保存完成。");
                        mProgressDialog.dismiss();
                        onBackPress();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, because binding looks up the views in
        // it.
        setContentView(R.layout.activity_vedio_edit);
        ButterKnife.bind(this);  // 绑定视图

        // The intent clip's duration is measured from its file, which sits in the temporary or the
        // permanent directory depending on isTemp and is named id + "." + type.
        LocalVedioResource localVedioResource = (LocalVedioResource)getIntent().getSerializableExtra("LocalVedioResource");
        if (localVedioResource.isTemp()){
            localVedioResource.setDuration(VedioUtil.getVediodDuration(StorageDirectory.TEMP_PATH+localVedioResource.getId()+"."+localVedioResource.getType()));
        }else{
            localVedioResource.setDuration(VedioUtil.getVediodDuration(StorageDirectory.VEDIO_PATH+localVedioResource.getId()+"."+localVedioResource.getType()));
        }
        mLocalVedioResources.add(localVedioResource);
        if (Validators.isEmpty(mLocalVedioResources)){
            finish();
            ToastUtils.displayTextShort(this,"该资源不存在");
        }

        // The order matters: initVedio creates the player before choseVedio(0) schedules playback,
        // and initView creates the adapter that showFragment, onClick and onActivityResult rely
        // on.
        mFFmpegHelper = FFmpegHelper.getInstance(this);
        mFragmentManager = getFragmentManager();
        initVedio();
        choseVedio(0);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the fragment for the checked tab on every resume; on first start this runs
        // after the showFragment call at the end of initView.
        showFragment(editRadioGroup.getCheckedRadioButtonId());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mPlayer is null only after onDestroy has released it, hence the checks here and in the
        // next two methods.
        if (mPlayer != null) {
            mPlayer.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.onDestroy();
            mPlayer = null;
        }
        ButterKnife.unbind(this);
        // 删除临时文件 ；
        FileUtil.deleteDir(new File(StorageDirectory.TEMP_PATH));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mPlayer != null) {
            mPlayer.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPress() {
        // Called by both save paths and by the discard dialog; finishing leads to onDestroy, which
        // removes the temporary files.
        super.onBackPress();
        finish();
        // 通知课程列表刷新 ；
        Intent intent=new Intent("MyCourseTeacherFragment");
        intent.putExtra("Refresh", true);
        sendBroadcast(intent);
    }

    public void onBackPressCheck(){
        // The first temporary clip found shows one confirmation dialog and returns, so several
        // temporary clips still produce a single dialog. Confirming closes the screen and
        // dismissing does nothing; with no temporary clips the screen closes at once.
        for (LocalVedioResource localVedioResource : mLocalVedioResources){
            if (localVedioResource.isTemp()){
                DialogFragment.showDialogFragment(getFragmentManager(), "提示", "是否要放弃已编辑微课？", "放弃", new SimpleDialogFragment.SimpleDialogListener() {
                    @Override
                    public void dialogListener() {
                        onBackPress();
                    }

                    @Override
                    public void onDismiss() {
                    }
                });
                return;
            }
        }
        onBackPress();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the confirmation check runs instead of the default finish;
        // any other key returns false and counts as not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  // 拦截返回键
            onBackPressCheck();
            return true;
        }
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    private void initView(){
        // Left padding is one twelfth of the screen width, e.g. 1080 / 12 = 90 pixels on a
        // 1080-pixel-wide screen; integer division drops any remainder.
        mShanjBtn.setPadding(NuttywkeApplication.screenWidth/12,0,0,0);
        mQiefBtn.setPadding(NuttywkeApplication.screenWidth/12,0,0,0);
        mYltjBtn.setPadding(NuttywkeApplication.screenWidth/12,0,0,0);
        mPeiyBtn.setPadding(NuttywkeApplication.screenWidth/12,0,0,0);
        editRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showFragment(checkedId);
            }
        });

        editRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false));  // 水平方向
        mEditRecyclerViewAdapter = new EditRecyclerViewAdapter(this,mLocalVedioResources);
        editRecyclerView.setAdapter(mEditRecyclerViewAdapter);
        editRecyclerView.setItemAnimator(new DefaultItemAnimator());  // 动画效果
        // The touch helper moves items through the adapter's callback, and drags begin when the
        // adapter reports one through onStartDrag.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mEditRecyclerViewAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(editRecyclerView);

        mEditRecyclerViewAdapter.setOnStartDragListener(new OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                touchHelper.startDrag(viewHolder);
            }
        });

        mEditRecyclerViewAdapter.setOnItemClickRecyclerViewListener(new EditRecyclerViewAdapter.OnItemClickRecyclerViewListener() {
            @Override
            public void OnItemClickListener(int index) {
                // Plays the clicked clip and rebuilds the current tab's fragment; showFragment
                // takes the clip from the adapter's getIndexClick rather than from index.
                choseVedio(index);
                showFragment(editRadioGroup.getCheckedRadioButtonId());
            }
        });

        // Shows the first tab's fragment directly, without going through the radio group listener.
        showFragment(R.id.video_edit_shanj);

    }
    private void initVedio(){
        // An existing player is reused, so calling initVedio again only exits full screen and
        // reattaches the info listener.
        if (mPlayer==null) {
            mPlayer = new EditCourseGiraffePlayer(this);
        }
        // 退出全屏
        mPlayer.fullScreenExit();
        mPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                LogUtils.debug("VedioEditActivity" + "what = "+what+" ; extra = "+extra);
                // A rotation change starts playback. The first rendered frame seeks to 0 and
                // pauses, so the clip waits at its start, and buffering end lets the current edit
                // fragment start playback; every info event returns true.
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                    mPlayer.start();
                } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    vedioSeekTo(0);
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mEditFragment.vedioStartPlay();
                }
                return true;
            }
        });
    }

    private void choseVedio(int index){
        // index must be within the list. The clip is read now but played inside a posted Runnable,
        // which runs after the current call returns.
        final LocalVedioResource localVedioResource = mLocalVedioResources.get(index);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (localVedioResource.isTemp()){
                    // The path is the temporary or permanent directory plus id, ".", and type, the
                    // same rule onCreate uses to measure duration.
                    mPlayer.play(StorageDirectory.TEMP_PATH+localVedioResource.getId()+"."+localVedioResource.getType());
                }else{
                    mPlayer.play(StorageDirectory.VEDIO_PATH+localVedioResource.getId()+"."+localVedioResource.getType());
                }
                mPlayer.setTitle(localVedioResource.getRecordTime());
                mPlayer.start();
            }
        });
    }

    public void vedioStart(){
        mPlayer.onResume();
    }

    public void vedioPause(){
        mPlayer.onPause();
    }

    public void vedioSeekTo(int msec){
        // Pauses after seeking, so every seek leaves playback stopped at msec.
        mPlayer.seekTo(msec);
        mPlayer.onPause();
    }

    public void vedioSetVolume(int vol){
        mPlayer.setVolume(vol);
    }

    public void vedioSetSeekBarEnabled(boolean enabled){
        mPlayer.setSeekBarEnabled(enabled);
    }

    public int vedioGetCurrentPosition(){
        return mPlayer.getCurrentPosition();
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener){
        mPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
    }

    public void showFragment(int checkedId){
        // Each call creates a new fragment for checkedId and swaps it into the frame layout; for
        // an unknown id the previous fragment instance is put back.
        FragmentTransaction transaction = mFragmentManager.beginTransaction(); // 开启一个事务
        switch (checkedId){
            case R.id.video_edit_shanj:
                mEditFragment = new EditShanjFragment();
                break;
            case R.id.video_edit_qief:
                mEditFragment = new EditQiefFragment();
                break;
            case R.id.video_edit_yltj:
                mEditFragment = new EditYltjFragment();
                break;
            case R.id.video_edit_peiy:
                mEditFragment = new EditPeiyFragment();
                break;
            default:
                break;
        }
        // The fragment edits the clip at the adapter's clicked index, so showFragment needs
        // initView to have created the adapter first.
        mEditFragment.setLocalVedioResource(mLocalVedioResources.get(mEditRecyclerViewAdapter.getIndexClick()));
        transaction.replace(R.id.video_edit_framelayout,mEditFragment);
        transaction.commit(); // 提交事务
    }

    public EditRecyclerViewAdapter getEditRecyclerViewAdapter(){
        return mEditRecyclerViewAdapter;
    }

    /**
     * Returns the field itself, so changes made by callers change what the save buttons store and
     * merge.
     */
    public List<LocalVedioResource> getLocalVedioResources(){
        return mLocalVedioResources;
    }

    public FFmpegHelper getFFmpegHelper(){
        return mFFmpegHelper;
    }

    /**
     * Only shows the back button; onClick hides it again after the back step.
     */
    public void setBtnBackVisibility(){
        mBtnBack.setVisibility(View.VISIBLE);
    }

}
