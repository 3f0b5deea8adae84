/*
 * Sizes a bar and the save button from the screen dimensions. On a tap it pauses playback and
 * hands the seek bar's progress and the video duration to the FFmpeg helper's yltj call. The
 * listener shows a progress dialog on onStart, dismisses it on onFinish or onFailure, and on
 * success swaps the result into the edit list adapter. Unlike EditShanjFragment, initView runs
 * once during onCreateView because it needs no measured view sizes.
 */
package com.quatenex.nuttywke.android.activity.fragment.edit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.BaseEditFragment;
import com.quatenex.nuttywke.android.edit.FFmpegListener;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;

public class EditYltjFragment extends BaseEditFragment {
    public static final String TAG = "EditYltjFragment";
    @Bind(R.id.edit_yltj_seekbar)
    SeekBar mYltjSeekbar;
    @Bind(R.id.edit_yltj_layout)
    LinearLayout mYltjLayout;
    @Bind(R.id.edit_yltj_save_btn)
    Button mYltjSaveBtn;
    private ProgressDialog mProgressDialog;
    /**
     * 1800/1920 of the screen width, the same bar width EditShanjFragment uses.
     */
    private final float mLayoutWidth = NuttywkeApplication.screenWidth * 1800 / 1920;
    private Handler mHandler = new Handler();

    public EditYltjFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_yltj, container, false);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Playback stops whenever this fragment's view goes away.
        mVedioEditActivity.vedioPause();
    }

    private void initView() {
        RelativeLayout.LayoutParams paramslayout = (RelativeLayout.LayoutParams) mYltjLayout.getLayoutParams();
        paramslayout.width = (int) mLayoutWidth;
        // Height is 60/1080 of the screen height, e.g. 60 px on a 1080 px tall screen.
        paramslayout.height = NuttywkeApplication.screenHeight * 60 / 1080;
        mYltjLayout.setLayoutParams(paramslayout);

        RelativeLayout.LayoutParams paramsSaveBtn = (RelativeLayout.LayoutParams) mYltjSaveBtn.getLayoutParams();
        // The top and bottom margins are each 20/1080 of the screen height.
        paramsSaveBtn.setMargins(0, NuttywkeApplication.screenHeight * 20 / 1080, 0, NuttywkeApplication.screenHeight * 20 / 1080);
        mYltjSaveBtn.setLayoutParams(paramsSaveBtn);
    }

    @OnClick(R.id.edit_yltj_save_btn)
    public void onClick(View view) {
        mVedioEditActivity.vedioPause();
        // Progress is passed unchanged. The duration is passed in seconds, e.g. 63500 ms gives 63.5.
        // No minimum length is checked here.
        mVedioEditActivity.getFFmpegHelper().yltj(mLocalVedioResource, mYltjSeekbar.getProgress(), (mLocalVedioResource.getDuration() / 1000f), new FFmpegListener() {
            @Override
            public void onStart() {
                ToastUtils.displayTextShort(mVedioEditActivity, "开始编辑视频。");
                // Not cancelable. It stays up until onFinish or onFailure dismisses it.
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
