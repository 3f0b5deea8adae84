/*
 * Dubs a voice-over onto part of a video. The user drags a marker along a track to pick a start
 * point, taps the button to mute the video and record from there, and taps again or reaches the
 * end to stop and hand the span to FFmpegHelper.peiy. status drives every step: 0 allows dragging
 * and starting, 1 means recording while a Handler tick advances the marker, and 2 means the edit
 * has been handed off. Positions and times map linearly through mLengthMS, with startFlag as the
 * track's left edge. initView must measure the marker before any of this works, and onPause,
 * hiding and onDestroyView all unwind a running dub.
 */
package com.quatenex.nuttywke.android.activity.fragment.edit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.BaseEditFragment;
import com.quatenex.nuttywke.android.common.Constants;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.edit.AudioRecorder;
import com.quatenex.nuttywke.android.edit.FFmpegListener;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.util.TimeUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 描述：配音控制器
 */
public class EditPeiyFragment extends BaseEditFragment {

    public static final String TAG = EditPeiyFragment.class.getSimpleName();
    private int seekToTime = 0;
    /**
     * Track width in pixels is 1800/1920 of the screen width, for example 1800 px on a 1920
     * px-wide screen.
     */
    private final float mLayoutWidth = NuttywkeApplication.screenWidth * 1800 / 1920;
    private float startFlag = 0;
    private float mImgWidth = 0;
    /**
     * Pixels per millisecond of video. Times here are in ms: elapsed wall-clock ms are added to
     * them, and stopPeiy divides them by 1000.
     */
    private float mLengthMS = 0;
    /**
     * Wall-clock time when playback began for the current dub; movePeiyImg measures the elapsed
     * time from it.
     */
    private long startTimeLong = 0;
    private float startTime = 0;
    private float endTime = 0;
    private int status = 0;//0待配音，1配音执行中，2配音执行完毕
    private AudioRecorder mAudioRecorder;
    private ProgressDialog mProgressDialog;

    @Bind(R.id.edit_peiy_layout)
    FrameLayout mPeiyLayout;
    @Bind(R.id.edit_peiy_time)
    TextView mPeiyTime;
    @Bind(R.id.edit_peiy_duration)
    TextView mPeiyDuration;
    @Bind(R.id.edit_peiy_view)
    View mPeiyView;
    @Bind(R.id.edit_peiy_img)
    ImageView mPeiyImg;
    @Bind(R.id.edit_peiy_btn)
    Button mPeiyBtn;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are bound before initView reads them.
        View view = inflater.inflate(R.layout.fragment_edit_peiy, container, false);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving while recording stops the ticks, pauses playback, restores volume and the seek
        // bar, cancels the recording and sets the tool back to a new dub.
        if (status == 1) {
            ToastUtils.displayTextShort(mVedioEditActivity, "配音已取消。");
            mHandler.removeMessages(MESSAGE_WHAT);
            mVedioEditActivity.vedioPause();
            mVedioEditActivity.vedioSetVolume(100);
            mAudioRecorder.CancelAudioRec();
            mVedioEditActivity.vedioSetSeekBarEnabled(true);
            mPeiyImg.setBackground(getResources().getDrawable(R.drawable.icon_edit_ly_start));
            mPeiyBtn.setText("开始配音");
            status = 0;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment cancels a running dub exactly as onPause does.
        if (hidden) {
            if (status == 1) {
                ToastUtils.displayTextShort(mVedioEditActivity, "配音已取消。");
                mHandler.removeMessages(MESSAGE_WHAT);
                mVedioEditActivity.vedioPause();
                mVedioEditActivity.vedioSetVolume(100);
                mAudioRecorder.CancelAudioRec();
                mVedioEditActivity.vedioSetSeekBarEnabled(true);
                mPeiyImg.setBackground(getResources().getDrawable(R.drawable.icon_edit_ly_start));
                mPeiyBtn.setText("开始配音");
                status = 0;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Drops pending ticks as well as initView retries, so none of them runs against the views
        // that unbind has just cleared.
        mHandler.removeCallbacksAndMessages(null);
        mVedioEditActivity.vedioPause();
    }

    private void initView() {

        // The marker's width is 0 until layout has run, and every position below depends on it. So
        // this retries every 100 ms until the image has been measured; onDestroyView drops a
        // pending retry.
        if (mPeiyImg == null || mPeiyImg.getWidth() == 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
            }, 100);
            return;
        }

        mImgWidth = mPeiyImg.getWidth();
        // For example, an 1800 px track and a 60000 ms video give 0.03 px per ms.
        mLengthMS = mLayoutWidth / mLocalVedioResource.getDuration();
        startTime = 0;
        // Left edge of the track in screen pixels, minus 35/73 of the marker width, so the point
        // 35/73 across the marker sits on the chosen time. With a 1920 px screen and a 73 px
        // marker this is 60 - 35 = 25.
        startFlag = NuttywkeApplication.screenWidth * 60 / 1920 - mImgWidth * 35 / 73;


        RelativeLayout.LayoutParams paramslayout = (RelativeLayout.LayoutParams) mPeiyLayout.getLayoutParams();
        paramslayout.width = (int) mLayoutWidth;
        paramslayout.height = NuttywkeApplication.screenHeight * 60 / 1080;
        mPeiyLayout.setLayoutParams(paramslayout);

        RelativeLayout.LayoutParams paramsPeiyBtn = (RelativeLayout.LayoutParams) mPeiyBtn.getLayoutParams();
        paramsPeiyBtn.setMargins(0,
                NuttywkeApplication.screenHeight * 20 / 1080,
                0, NuttywkeApplication.screenHeight * 20 / 1080);
        mPeiyBtn.setLayoutParams(paramsPeiyBtn);

        RelativeLayout.LayoutParams paramsStartImg = (RelativeLayout.LayoutParams) mPeiyImg.getLayoutParams();
        paramsStartImg.leftMargin = (int) startFlag;
        mPeiyImg.setLayoutParams(paramsStartImg);

        mPeiyTime.setText(TimeUtil.changeFloat2String(startTime));
        mPeiyDuration.setText(TimeUtil.changeFloat2String(mLocalVedioResource.getDuration()));

        mPeiyImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Dragging works only before a dub starts. rawX is clamped to the track, used
                // directly as the marker's left margin and converted to time: rawX 925 with
                // startFlag 25 and 0.03 px/ms gives (925 - 25) / 0.03 = 30000 ms.
                if (status == 0) {
                    v.bringToFront();
                    float max = mLayoutWidth;
                    float l = event.getRawX();
                    if (l < startFlag) {
                        l = startFlag;
                    } else if (l > startFlag + max) {
                        l = startFlag + max;
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    params.leftMargin = (int) l;
                    v.setLayoutParams(params);

                    startTime = (l - startFlag) / mLengthMS;
                    mPeiyTime.setText(TimeUtil.changeFloat2String(startTime));
                    seekToTime = (int) startTime;
                    mVedioEditActivity.vedioSeekTo(seekToTime);
                }
                // Consuming every event keeps the rest of the drag's move events coming to the
                // marker.
                return true;
            }
        });

        // After any seek finishes, this seeks once more to the last dragged position and then
        // clears it, so the player lands on the latest drag position even if it moved during the
        // seek.
        mVedioEditActivity.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer mp) {
                if (seekToTime != 0) {
                    mVedioEditActivity.vedioSeekTo(seekToTime);
                    seekToTime = 0;
                }
            }
        });

    }

    /**
     * If a dub is in progress, this swaps the marker to the end icon, records the wall-clock start
     * used by movePeiyImg, restarts the single tick and starts audio capture.
     */
    @Override
    public void vedioStartPlay() {
        super.vedioStartPlay();
        if (status == 1) {
            mPeiyImg.setBackground(getResources().getDrawable(R.drawable.icon_edit_ly_end));
            startTimeLong = System.currentTimeMillis();
            mHandler.removeMessages(MESSAGE_WHAT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_WHAT), 100);
            mAudioRecorder.StartAudioRec();
        }
    }

    @OnClick(R.id.edit_peiy_btn)
    public void onClick(View view) {
        // Status 2 does nothing here, and stopPeiy also disables the button.
        if (status == 0) {
            startPeiy();
        } else if (status == 1) {
            stopPeiy();
        }
    }

    private void startPeiy() {

        // Refuses to start unless at least Constants.oneS remains between the start point and the
        // end of the video.
        if (startTime + Constants.oneS > mLocalVedioResource.getDuration()) {
            ToastUtils.displayTextShort(mVedioEditActivity, "配音时长不得小于1秒。");
            return;
        }

        mPeiyBtn.setText("结束配音");
        // Recording goes to a per-resource file in the temp directory, and the recorder only
        // starts in vedioStartPlay once playback runs.
        mAudioRecorder = new AudioRecorder( StorageDirectory.TEMP_PATH + mLocalVedioResource.getId() + "_audio.aac");
        // Video sound is muted and the seek bar locked for the length of the dub; onPause, hiding
        // and stopPeiy restore both.
        mVedioEditActivity.vedioSetVolume(0);
        mVedioEditActivity.vedioSetSeekBarEnabled(false);
        // mPeiyView is anchored at the marker's 35/73 point for startTime, so it begins where the
        // dub begins.
        RelativeLayout.LayoutParams paramsView = (RelativeLayout.LayoutParams) mPeiyView.getLayoutParams();
        paramsView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramsView.rightMargin = (int) (mImgWidth * 35 / 73);
        paramsView.leftMargin = (int) (startFlag + startTime * mLengthMS + mImgWidth * 35 / 73);
        mPeiyView.setLayoutParams(paramsView);
        mVedioEditActivity.vedioSeekTo((int) startTime);
        mVedioEditActivity.vedioStart();
        // Status becomes 1 only after playback is requested; the tick and the recording begin in
        // vedioStartPlay.
        status = 1;

    }

    private void stopPeiy() {

        // Refuses to stop before Constants.oneS has been dubbed, judged by the endTime the tick
        // last set; the dub keeps running.
        if (startTime + Constants.oneS > endTime) {
            ToastUtils.displayTextShort(mVedioEditActivity, "配音时长不得小于1秒。");
            return;
        }

        // Cancels the recorder and disables the button so no further start or stop follows. It
        // then ends the tick, pauses playback, restores the volume and seek bar, and places the
        // marker at the final endTime.
        mAudioRecorder.CancelAudioRec();
        mPeiyBtn.setEnabled(false);
        mPeiyImg.setBackground(getResources().getDrawable(R.drawable.icon_edit_ly_start));
        mHandler.removeMessages(MESSAGE_WHAT);
        mVedioEditActivity.vedioPause();
        mVedioEditActivity.vedioSetVolume(100);
        mVedioEditActivity.vedioSetSeekBarEnabled(true);
        movePeiyImg();

        // Times go to FFmpegHelper.peiy in seconds: a dub from 30000 to 45000 ms of a 60000 ms
        // video is passed as 30, 45 and 60.
        mVedioEditActivity.getFFmpegHelper().peiy(mLocalVedioResource, startTime / 1000, endTime / 1000, mLocalVedioResource.getDuration() / 1000.0F, new FFmpegListener() {

            @Override
            public void onStart() {
                ToastUtils.displayTextShort(mVedioEditActivity, "开始编辑视频。");
                mProgressDialog = ProgressDialog.show(mVedioEditActivity, "提示", "编辑中...", false, false);
            }

            @Override
            public void onFailure(String message) {
                ToastUtils.displayTextShort(mVedioEditActivity, "视频编辑失败。");
                // No dialog yet when the edit could not start at all.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }

            @Override
            public void onFinish(LocalVedioResource... resource) {
                ToastUtils.displayTextShort(mVedioEditActivity, "视频编辑完成。");
                mProgressDialog.dismiss();
                // The edited clip replaces the original entry in the activity's edit list, taking
                // the first resource reported.
                mVedioEditActivity.getEditRecyclerViewAdapter().replaceDate(mLocalVedioResource, resource[0]);
            }
        });

        // status becomes 2 as soon as the edit is handed off, before FFmpeg finishes.
        status = 2;


    }

    /**
     * 按配音时长移动标记图片。
     */
    private void movePeiyImg() {
        // endTime is startTime plus the wall-clock ms since playback started, for example 30000 +
        // 2500 = 32500 ms after 2.5 s.
        endTime = startTime + (System.currentTimeMillis() - startTimeLong);
        // Within 10 ms of the end counts as the end, also when stopPeiy moves the marker after the
        // handler has clamped endTime.
        if (endTime >= mLocalVedioResource.getDuration() - 10) {
            endTime = mLocalVedioResource.getDuration();
        }
        RelativeLayout.LayoutParams paramsImg = (RelativeLayout.LayoutParams) mPeiyImg.getLayoutParams();
        // The marker's left margin is the track edge plus endTime in pixels, which is the drag
        // formula in reverse.
        paramsImg.leftMargin = (int) (startFlag + mLengthMS * endTime);
        mPeiyImg.setLayoutParams(paramsImg);
        mPeiyTime.setText(TimeUtil.changeFloat2String(endTime));
    }

    /**
     * Tick message id; removing it stops the marker updates.
     */
    private final int MESSAGE_WHAT = 1000;
    /**
     * Created on the thread that constructs the fragment, so ticks run on its looper. Each tick
     * moves the marker and then either stops the dub at the end or schedules the next tick.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_WHAT) {
                movePeiyImg();
                // Within 10 ms of the end, the dub is clamped to the full duration and stopped
                // automatically.
                if (endTime >= mLocalVedioResource.getDuration() - 10) {
                    endTime = mLocalVedioResource.getDuration();
                    stopPeiy();
                } else {
                    // The next tick comes in 100 ms, or sooner when less remains: with 60000 ms in
                    // total and endTime at 59950 it fires after 50 ms. Older ticks are removed
                    // first so only one is pending.
                    int time = 100;
                    if (time > mLocalVedioResource.getDuration() - endTime) {
                        time = (int) (mLocalVedioResource.getDuration() - endTime);
                    }
                    mHandler.removeMessages(MESSAGE_WHAT);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_WHAT), time);
                }
            }
        }
    };
}
