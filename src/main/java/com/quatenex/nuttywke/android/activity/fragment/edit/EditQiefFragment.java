/*
 * Lets the user pick one cut point in the current clip by dragging a marker along a bar scaled to
 * the clip's duration, then splits the clip there. initView waits until the marker image has a
 * measured width, then sizes the bar, places the marker at mid-clip and wires the drag listener.
 * The drag listener turns the touch x into a time in milliseconds and seeks the player there. The
 * seek-complete listener repeats the latest requested seek once. The cut button passes the chosen
 * time to the FFmpeg helper and, on finish, hands the original clip and the results to the
 * adapter.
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

/**
 * 微课切割页面
 */
public class EditQiefFragment extends BaseEditFragment {

    public static final String TAG = "EditQiefFragment";

    @Bind(R.id.edit_qief_layout)
    FrameLayout mQiefLayout;
    @Bind(R.id.edit_qief_time)
    TextView mQiefTime;
    @Bind(R.id.edit_qief_duration)
    TextView mQiefDuration;
    @Bind(R.id.edit_qief_img)
    ImageView mQiefImg;
    @Bind(R.id.edit_qief_qief_btn)
    Button mQiefBtn;

    private ProgressDialog mProgressDialog;
    /**
     * Holds the last dragged time until the next seek completes; 0 means no repeat seek is
     * pending.
     */
    private int seekToTime = 0;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_qief, container, false);
        // Binding must happen before initView, which reads the bound fields.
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
        // Drops any pending initView retry so it cannot run after the views are unbound.
        mHandler.removeCallbacksAndMessages(null);
        mVedioEditActivity.vedioPause();
    }

    //由于图片资源刚加载成功后无法获取到宽高，需延迟重试
    private Handler mHandler = new Handler();

    //面板宽度
    private final float mLayoutWidth = NuttywkeApplication.screenWidth * 1800 / 1920;
    //开始坐标点
    private float startFlag = 0;
    //图片宽度
    private float mImgWidth = 0;
    //时间与坐标比例
    private float mLengthMS = 0;
    //视频截取时间
    private float qiefTime = 0;

    private void initView() {
        // The image has width 0 until it is laid out, so retry every 100 ms until it is measured.
        // onDestroyView drops a pending retry.
        if (mQiefImg == null || mQiefImg.getWidth() == 0) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
            }, 100);
        } else {
            mImgWidth = mQiefImg.getWidth();
            // Scale in pixels per millisecond: a 1920 px wide screen gives an 1800 px bar, and a
            // 60000 ms clip then gives 0.03 px per ms.
            mLengthMS = mLayoutWidth / mLocalVedioResource.getDuration();
            //默认中间位置
            qiefTime = (mLocalVedioResource.getDuration() / 2) / 1000 * 1000;

            // Offset of the bar start: 60/1920 of the screen width, minus 26/60 of the marker
            // width, so that point inside the marker lines up with the time. For example, a 1920
            // px screen and a 60 px marker give 60 - 26 = 34.
            startFlag = NuttywkeApplication.screenWidth * 60 / 1920 - mImgWidth * 26 / 60;

            //设置长宽
            RelativeLayout.LayoutParams paramslayout = (RelativeLayout.LayoutParams) mQiefLayout.getLayoutParams();
            paramslayout.width = (int) mLayoutWidth;
            paramslayout.height = NuttywkeApplication.screenHeight * 60 / 1080;
            mQiefLayout.setLayoutParams(paramslayout);

            //设置按钮
            RelativeLayout.LayoutParams paramsQiefBtn = (RelativeLayout.LayoutParams) mQiefBtn.getLayoutParams();
            paramsQiefBtn.setMargins(0, NuttywkeApplication.screenHeight * 20 / 1080, 0,
                    NuttywkeApplication.screenHeight * 20 / 1080);
            mQiefBtn.setLayoutParams(paramsQiefBtn);

            //设置初始坐标
            RelativeLayout.LayoutParams paramsStartImg = (RelativeLayout.LayoutParams) mQiefImg.getLayoutParams();
            // Maps time to position: 34 + 30000 * 0.03 = 934 px for the middle of a 60000 ms clip.
            paramsStartImg.leftMargin = (int) (startFlag + qiefTime * mLengthMS);
            mQiefImg.setLayoutParams(paramsStartImg);
            mQiefTime.setText(TimeUtil.changeFloat2String(qiefTime));
            mQiefDuration.setText(TimeUtil.changeFloat2String(mLocalVedioResource.getDuration()));

            //设置切割线拖动事件
            mQiefImg.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.bringToFront();

                    // Same minimum length as onClick; a shorter clip is never moved or seeked.
                    if (mLocalVedioResource.getDuration() < 2040) {
                        ToastUtils.displayTextShort(mVedioEditActivity, "微课小于1秒，无法切分。");
                        return true;
                    }
                    //控制坐标
                    float min = mLengthMS * Constants.oneS;//左 开始1秒后
                    float max = mLayoutWidth - mLengthMS * Constants.oneS;//右 结束1秒前
                    float l = event.getRawX();
                    // Clamps the raw touch x so the cut stays at least Constants.oneS from each
                    // end of the clip, since min and max are that time converted to pixels.
                    if (l < startFlag + min) {
                        l = startFlag + min;
                    } else if (l > startFlag + max) {
                        l = startFlag + max;
                    }

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
                    // The raw screen x is used directly as the left margin, so the marker's edge
                    // follows the finger.
                    params.leftMargin = (int) l;
                    v.setLayoutParams(params);

                    // Inverse of the placement mapping: l = 934 gives (934 - 34) / 0.03 = 30000
                    // ms.
                    qiefTime = (l - startFlag) / mLengthMS;
                    mQiefTime.setText(TimeUtil.changeFloat2String(qiefTime));
                    // The assignment also records the time for the seek-complete listener.
                    mVedioEditActivity.vedioSeekTo(seekToTime = (int) qiefTime);

                    return true;
                }
            });

            //快进完成事件
            mVedioEditActivity.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                    // After a seek completes, the recorded time is sought once more and then
                    // cleared, so the player ends on the last dragged position. A time of 0 counts
                    // as nothing pending.
                    if (seekToTime != 0) {
                        mVedioEditActivity.vedioSeekTo(seekToTime);
                        seekToTime = 0;
                    }
                }
            });
        }
    }

    @OnClick(R.id.edit_qief_qief_btn)
    public void onClick(View v) {
        // Splitting adds one clip, so no split is allowed once five clips exist.
        if (mVedioEditActivity.getLocalVedioResources().size() >= 5) {
            ToastUtils.displayTextShort(mVedioEditActivity, "总镜头数不能超过5个。");
        } else if (mLocalVedioResource.getDuration() < 2040) {
            ToastUtils.displayTextShort(mVedioEditActivity, "微课小于1秒，无法切分。");
        } else {
            mVedioEditActivity.vedioPause();
            // Cut point and clip end are converted from milliseconds to seconds for the helper.
            mVedioEditActivity.getFFmpegHelper().qief(mLocalVedioResource, qiefTime / 1000.0F, mLocalVedioResource.getDuration() / 1000.0F,
                    new FFmpegListener() {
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
                            // Relies on onStart having created the dialog.
                            mProgressDialog.dismiss();
                            //更新微课集合
                            mVedioEditActivity.getEditRecyclerViewAdapter().replaceDate(mLocalVedioResource, resource[0], resource[1]);
                        }
                    });
        }
    }

}
