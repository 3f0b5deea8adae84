/*
 * Implements one video item in the edit screen: it inflates a layout with a thumbnail, a duration
 * label and a delete button, and sizes them against a 1920x1080 reference. Callers bind a local
 * video with setLocalVedioResource, which loads its thumbnail from the temporary or saved image
 * directory. They then call setTime to show the bound duration as hh:mm:ss. The delete button's
 * visibility and click handler are supplied from outside.
 */
package com.quatenex.nuttywke.android.customview.edit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;

/**
 * 视频编辑项组件
 */
public class EditVedioCanvas extends RelativeLayout {

    /**
     * Kept for the Glide call, which casts it to Activity; any other context would throw
     * ClassCastException there.
     */
    private Context mContext;
    private ImageView imageView;
    private TextView timeText;
    private ImageButton deleteBtn;

    /**
     * Null until the first non-null bind, and setTime then shows 00:00:00.
     */
    private LocalVedioResource mLocalVedioResource;

    public EditVedioCanvas(Context context) {
        this(context, null);
    }

    public EditVedioCanvas(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditVedioCanvas(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;

        //1.3 获取布局
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.vedio_edit_view, this);

        //1.4 设置资源
        LinearLayout imgLayout = ButterKnife.findById(view, R.id.vedio_edit_imglayout);
        // The thumbnail frame is 230x110 on a 1920x1080 screen; on 1280x720 integer division gives
        // 153x73.
        LayoutParams imgLayoutlp = (LayoutParams) imgLayout.getLayoutParams();
        imgLayoutlp.width = NuttywkeApplication.screenWidth * 230 / 1920;
        imgLayoutlp.height = NuttywkeApplication.screenHeight * 110 / 1080;
        imgLayoutlp.leftMargin = NuttywkeApplication.screenWidth * 30 / 1920;
        imgLayoutlp.rightMargin = NuttywkeApplication.screenWidth * 30 / 1920;
        imgLayout.setLayoutParams(imgLayoutlp);

        imageView = ButterKnife.findById(view, R.id.vedio_edit_img);
        LinearLayout.LayoutParams imgLp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        imgLp.setMargins(NuttywkeApplication.screenWidth * 10 / 1920, NuttywkeApplication.screenHeight * 3 / 1080, NuttywkeApplication.screenWidth * 10 / 1920, NuttywkeApplication.screenHeight * 3 / 1080);
        imageView.setLayoutParams(imgLp);

        timeText = ButterKnife.findById(view, R.id.vedio_edit_time);
        deleteBtn = ButterKnife.findById(view, R.id.vedio_edit_delete);
        LayoutParams lp = (LayoutParams) deleteBtn.getLayoutParams();
        lp.width = NuttywkeApplication.screenWidth * 60 / 1920;
        // Height also scales by screen width, so the delete button stays square whatever the
        // aspect ratio.
        lp.height = NuttywkeApplication.screenWidth * 60 / 1920;
        // In reference units the thumbnail frame spans 30 to 260, so a button starting at 230 and
        // 60 wide straddles the frame's right edge.
        lp.leftMargin = NuttywkeApplication.screenWidth * 230 / 1920;
        deleteBtn.setLayoutParams(lp);
    }

    /**
     * 设置时间
     */
    public void setTime() {
        //1.1 获取播放时间
        long duration = mLocalVedioResource == null ? 0 : mLocalVedioResource.getDuration();

        //1.2 设置播放时间
        timeText.setText(changeLong2String(duration));
    }

    /**
     * 将时间转换为字符串
     * @param currentTime
     * @return
     */
    private String changeLong2String(long currentTime) {
        String s, m, h;
        // The input is in milliseconds: 3725000 gives 3725 seconds, so second 5, minute 62 % 60 =
        // 2, hour 1, formatted as 01:02:05.
        long second = currentTime / 1000 % 60;
        long minute = currentTime / 1000 / 60 % 60;
        // Hours are not wrapped, so 100 hours or more print with three digits.
        long hour = currentTime / 1000 / 60 / 60;
        if (second < 10)
            s = "0" + second;
        else
            s = String.valueOf(second);
        m = minute < 10 ? "0" + minute : String.valueOf(minute);
        h = hour < 10 ? "0" + hour : String.valueOf(hour);
        return h + ":" + m + ":" + s;
    }

    /**
     * 设置本地视频资源
     * @param localVedioResource
     */
    public void setLocalVedioResource(LocalVedioResource localVedioResource) {
        // The thumbnail reloads only when nothing is held yet or the id differs, so rebinding the
        // same resource skips the image load. A null resource is ignored.
        if (localVedioResource != null && (mLocalVedioResource == null || !localVedioResource.getId().equals(mLocalVedioResource.getId()))) {

            // Stored before loading, so a later call with the same id skips the reload.
            mLocalVedioResource = localVedioResource;

            // Temporary and saved resources keep thumbnails under different directory prefixes,
            // and the resource's picture path is appended to the matching one.
            String path;
            //2.2 获取路径
            if (mLocalVedioResource.isTemp())
                path = StorageDirectory.TEMP_IMAGE_PATH + mLocalVedioResource.getPicturePath();
            else
                path = StorageDirectory.VEDIO_IMAGE_PATH + mLocalVedioResource.getPicturePath();

            //2.3 加载图片
            Glide.with((Activity) mContext).load(path).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        }
    }

    /**
     * 设置删除按钮是否显示
     * @param visibility
     */
    public void setDeleteBtnVisibility(int visibility) {
        deleteBtn.setVisibility(visibility);
    }

    /**
     * 设置删除按钮监听事件
     * @param onClickListener
     */
    public void setDeleteOnClickListener(View.OnClickListener onClickListener) {
        deleteBtn.setOnClickListener(onClickListener);
    }
}
