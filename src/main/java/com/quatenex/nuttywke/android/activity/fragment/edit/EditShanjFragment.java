/*
 * Lets the user drag two markers along a bar scaled to the video's duration to pick a start and an
 * end time, seeking the player as each marker moves; the button then passes both times to the
 * FFmpeg helper's shanJ call. onCreateView binds the views and calls initView, which waits until
 * the start marker has a width, lays out the bar and markers, and installs the touch and seek
 * listeners. The drag handlers and onClick share startTime, endTime and the markers' left margins.
 * Pixels and milliseconds convert through startFlag (the x of time zero) and mLengthMS (pixels per
 * millisecond).
 */
package com.quatenex.nuttywke.android.activity.fragment.edit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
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
import com.quatenex.nuttywke.android.edit.FFmpegListener;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.util.TimeUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class EditShanjFragment extends BaseEditFragment {
    public static final String TAG = "EditShanjFragment";
    @Bind(R.id.edit_shanj_layout)
    FrameLayout mShanjLayout;
    @Bind(R.id.edit_shanj_text)
    TextView mShanjText;
    @Bind(R.id.edit_shanj_starttime)
    TextView mShanjStartTime;
    @Bind(R.id.edit_shanj_endtime)
    TextView mShanjEndTime;
    @Bind(R.id.edit_shanj_startimg)
    ImageView mShanjStartImg;
    @Bind(R.id.edit_shanj_endimg)
    ImageView mShanjEndImg;
    @Bind(R.id.edit_shanj_delete_btn)
    Button mShanjDeleteBtn;

    /**
     * Last position a drag asked for. The seek-complete listener seeks there once more and resets
     * it to 0, so 0 means nothing is pending.
     */
    private int seekToTime = 0;
    private ProgressDialog mProgressDialog;
    /**
     * Bar width is 1800/1920 of the screen width, e.g. a 1920 px wide screen gives 1800 px.
     */
    private final float mLayoutWidth = NuttywkeApplication.screenWidth * 1800 / 1920;
    /**
     * startFlag is the x where time 0 sits, mImgWidth is the marker image width, and mLengthMS is
     * bar pixels per millisecond of video.
     */
    private float startFlag = 0f, mImgWidth = 0f, mLengthMS = 0f;
    /**
     * The times are in milliseconds. The margins are the markers' current left margins in pixels,
     * and each drag handler reads the other marker's margin to bound its own.
     */
    private float startTime = 0f, endTime = 0f, startTimeMarginLeft = 0f, endTimeMarginLeft = 0f;
    /**
     * Carries initView's delayed retries.
     */
    private Handler mHandler = new Handler();

    public EditShanjFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_shanj, container, false);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        mHandler.removeCallbacksAndMessages(null);
        // Playback stops whenever this fragment's view goes away.
        mVedioEditActivity.vedioPause();
    }

    private void initView() {
        // Views are not measured yet; retry shortly (onDestroyView drops a pending retry)
        if (mShanjStartImg == null || mShanjStartImg.getWidth() == 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
            }, 100);
            return;
        }
        mImgWidth = mShanjStartImg.getWidth();
        // For example, an 1800 px bar over a 60000 ms video gives 0.03 px per ms.
        mLengthMS = mLayoutWidth / mLocalVedioResource.getDuration();
        // The / 1000 * 1000 drops the sub-second part when the duration is an integer type, e.g.
        // 63500 ms gives 12700, then 12000.
        startTime = mLocalVedioResource.getDuration() / 5 / 1000 * 1000;
        // The same 63500 ms video gives 254000 / 5 = 50800, rounded down to 50000.
        endTime = mLocalVedioResource.getDuration() * 4 / 5 / 1000 * 1000;
        // Every marker margin below is startFlag + time * mLengthMS, and every time is (x -
        // startFlag) / mLengthMS.
        startFlag = NuttywkeApplication.screenWidth * 60 / 1920 - mImgWidth * 26 / 60;

        RelativeLayout.LayoutParams paramslayout = (RelativeLayout.LayoutParams) mShanjLayout.getLayoutParams();
        paramslayout.width = (int) mLayoutWidth;
        // Bar height is 60/1080 of the screen height.
        paramslayout.height = NuttywkeApplication.screenHeight * 60 / 1080;
        mShanjLayout.setLayoutParams(paramslayout);

        RelativeLayout.LayoutParams paramsDeleteBtn = (RelativeLayout.LayoutParams) mShanjDeleteBtn.getLayoutParams();
        paramsDeleteBtn.setMargins(0, NuttywkeApplication.screenHeight * 20 / 1080, 0, NuttywkeApplication.screenHeight * 20 / 1080);
        mShanjDeleteBtn.setLayoutParams(paramsDeleteBtn);

        RelativeLayout.LayoutParams paramsText = (RelativeLayout.LayoutParams) mShanjText.getLayoutParams();
        // The text is inset on both sides by the same 26/60 of the image width that startFlag
        // subtracts.
        paramsText.leftMargin = paramsText.rightMargin = (int) (mImgWidth * 26 / 60);
        mShanjText.setLayoutParams(paramsText);

        RelativeLayout.LayoutParams paramsStartImg = (RelativeLayout.LayoutParams) mShanjStartImg.getLayoutParams();
        // For example, with startFlag 40, startTime 12000 and 0.03 px/ms, the margin is 40 + 360 =
        // 400.
        paramsStartImg.leftMargin = (int) (startFlag + startTime * mLengthMS);
        startTimeMarginLeft = paramsStartImg.leftMargin;
        mShanjStartImg.setLayoutParams(paramsStartImg);

        RelativeLayout.LayoutParams paramsEndImg = (RelativeLayout.LayoutParams) mShanjEndImg.getLayoutParams();
        paramsEndImg.leftMargin = (int) (startFlag + endTime * mLengthMS);
        endTimeMarginLeft = paramsEndImg.leftMargin;
        mShanjEndImg.setLayoutParams(paramsEndImg);

        mShanjStartTime.setText(TimeUtil.changeFloat2String(startTime));
        mShanjEndTime.setText(TimeUtil.changeFloat2String(endTime));

        mShanjStartImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.bringToFront();
                // With a duration under 2040 ms the marker does not move, and only a toast is
                // shown.
                if (mLocalVedioResource.getDuration() < 2040) {
                    ToastUtils.displayTextShort(mVedioEditActivity, "微课小于1秒，无法删减。");
                } else {
                    // Keep at least 1020 ms between the start marker and the end marker
                    float maxstartMarginleft = endTimeMarginLeft - (Constants.oneS * mLengthMS);
                    // leftMin is positive only when the end marker is closer than one minimum gap
                    // to the bar's right end. In that case the start marker's lowest x is raised
                    // by that amount.
                    float leftMin = Constants.oneS * mLengthMS - (startFlag + mLayoutWidth - endTimeMarginLeft);
                    if (leftMin < 0) {
                        leftMin = 0;
                    }
                    float rawX = event.getRawX();
                    if (rawX < startFlag + leftMin) {
                        rawX = startFlag + leftMin;
                    } else if (rawX > maxstartMarginleft) {
                        rawX = maxstartMarginleft;
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // The stored margin is truncated to an int, but startTime below is computed
                    // from the unrounded rawX.
                    startTimeMarginLeft = params.leftMargin = (int) rawX;
                    v.setLayoutParams(params);
                    // For example, rawX 400 with startFlag 40 and 0.03 px/ms gives 12000 ms.
                    startTime = (rawX - startFlag) / mLengthMS;
                    mShanjStartTime.setText(TimeUtil.changeFloat2String(startTime));
                    // Recorded so the seek-complete listener can repeat this seek.
                    seekToTime = (int) startTime;
                    mVedioEditActivity.vedioSeekTo(seekToTime);

                }
                // The handler consumes every event, including the first DOWN, so the following
                // MOVE events keep reaching this listener during the drag.
                return true;
            }
        });

        mShanjEndImg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.bringToFront();

                if (mLocalVedioResource.getDuration() < 2040) {
                    ToastUtils.displayTextShort(mVedioEditActivity, "微课小于1秒，无法删减。");
                } else {
                    // Keep at least 1020 ms between the start marker and the end marker
                    float minEndMarginLeft = startTimeMarginLeft + (Constants.oneS * mLengthMS);
                    // This mirrors leftMin. rightMin is positive only when the start marker is
                    // closer than one minimum gap to the bar's left end, and it then lowers the
                    // end marker's highest x.
                    float rightMin = Constants.oneS * mLengthMS - (startTimeMarginLeft - startFlag);
                    if (rightMin < 0) {
                        rightMin = 0;
                    }
                    float maxEndMarginLeft = (startFlag + mLayoutWidth) - rightMin;
                    float rawX = event.getRawX();
                    if (rawX < minEndMarginLeft) {
                        rawX = minEndMarginLeft;
                    } else if (rawX > maxEndMarginLeft) {
                        rawX = maxEndMarginLeft;
                    }
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    endTimeMarginLeft = params.leftMargin = (int) rawX;
                    v.setLayoutParams(params);
                    // This is the same pixel-to-millisecond conversion the start marker uses.
                    endTime = (rawX - startFlag) / mLengthMS;
                    mShanjEndTime.setText(TimeUtil.changeFloat2String(endTime));
                    seekToTime = (int) endTime;
                    mVedioEditActivity.vedioSeekTo(seekToTime);
                }
                return true;
            }
        });
        // When a seek finishes and a drag left a pending position, that position is sought once
        // more and then cleared. The player therefore lands on the last dragged point even if
        // seeks overlapped.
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

    @OnClick(R.id.edit_shanj_delete_btn)
    public void onClick(View view) {
        // This is the same 2040 ms minimum the drag handlers enforce.
        if (mLocalVedioResource.getDuration() < 2040) {
            ToastUtils.displayTextShort(mVedioEditActivity, "微课小于1秒，无法删减。");
        } else {
            mVedioEditActivity.vedioPause();
            // Times and duration go from milliseconds to seconds, e.g. startTime 12000 is passed
            // as 12.0.
            mVedioEditActivity.getFFmpegHelper().shanJ(mLocalVedioResource, startTime / 1000f, endTime / 1000f, mLocalVedioResource.getDuration() / 1000f, new FFmpegListener() {
                @Override
                public void onStart() {
                    ToastUtils.displayTextShort(mVedioEditActivity, "开始编辑视频。");
                    // Not indeterminate and not cancelable, so it stays up until onFinish or
                    // onFailure dismisses it.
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
                public void onFinish(LocalVedioResource... localVedioResources) {
                    ToastUtils.displayTextShort(mVedioEditActivity, "视频编辑完成。");
                    mProgressDialog.dismiss();
                    // The first result replaces the edited resource in the adapter's list.
                    mVedioEditActivity.getEditRecyclerViewAdapter().replaceDate(mLocalVedioResource, localVedioResources[0]);
                }
            });
        }
    }
}
