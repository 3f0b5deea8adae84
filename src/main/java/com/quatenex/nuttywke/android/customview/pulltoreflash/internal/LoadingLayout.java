/*
 * Builds a header or footer strip in code: an optional image, a small spinner, a main label and a
 * sub label hidden until set. A three-value state (pull, release, refreshing) is set by reset,
 * pullToRefresh, releaseToRefresh and refreshing. Those calls, and each new label or drawable, go
 * through updateViews, which derives the visibility and text from the state and the current
 * fields. The isFooter flag only picks the default wording and whether the content hugs the top or
 * the bottom edge.
 */
package com.quatenex.nuttywke.android.customview.pulltoreflash.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatenex.nuttywke.android.customview.pulltoreflash.ILoadingLayout;

/**
 * 下拉刷新的头部/上拉加载的尾部：进度圈（或加载图片）加上提示文字和最后更新时间，
 * 界面全部在代码中创建。
 */
public class LoadingLayout extends FrameLayout implements ILoadingLayout {

    /**
     * These states only pick the label and whether the spinner or the image shows; nothing checks
     * transitions, so any state may follow any other.
     */
    private static final int STATE_PULL = 0;
    private static final int STATE_RELEASE = 1;
    private static final int STATE_REFRESHING = 2;

    private final ImageView mImage;
    private final ProgressBar mProgress;
    private final TextView mLabel;
    private final TextView mSubLabel;

    private CharSequence mPullLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mRefreshingLabel;
    private int mState = STATE_PULL;

    /**
     * @param context  上下文
     * @param isFooter true为尾部（上拉加载），false为头部（下拉刷新）
     */
    public LoadingLayout(Context context, boolean isFooter) {
        super(context);
        // Defaults differ for header and footer; each label setter below can replace them.
        mPullLabel = isFooter ? "上拉加载更多" : "下拉刷新";
        mReleaseLabel = isFooter ? "松开加载更多" : "松开立即刷新";
        mRefreshingLabel = isFooter ? "正在加载…" : "正在刷新…";

        LinearLayout inner = new LinearLayout(context);
        inner.setOrientation(LinearLayout.HORIZONTAL);
        inner.setGravity(Gravity.CENTER_VERTICAL);
        // 8dp in pixels, e.g. 8 × density 2.0 = 16px; the same value is reused as the left gap of
        // the text column.
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        inner.setPadding(padding, padding, padding, padding);

        mImage = new ImageView(context);
        inner.addView(mImage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Platform small spinner style, visible only in the refreshing state.
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        inner.addView(mProgress, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(padding, 0, 0, 0);
        mLabel = new TextView(context);
        mLabel.setTextSize(14);
        texts.addView(mLabel);
        mSubLabel = new TextView(context);
        mSubLabel.setTextSize(12);
        // Stays gone until setLastUpdatedLabel gets non-empty text, so an unused sub label takes
        // no space.
        mSubLabel.setVisibility(GONE);
        texts.addView(mSubLabel);
        inner.addView(texts);

        // 头部内容靠下、尾部内容靠上，拉出一部分时就能看到
        addView(inner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | (isFooter ? Gravity.TOP : Gravity.BOTTOM)));
        // Must come after the child views exist, since updateViews touches them; it shows the pull
        // label and sets the initial visibility.
        reset();
    }

    /** 恢复初始状态 */
    public void reset() {
        mState = STATE_PULL;
        updateViews();
    }

    /** 拉动中、未到刷新距离 */
    public void pullToRefresh() {
        // Same state as reset: pull label, no spinner.
        mState = STATE_PULL;
        updateViews();
    }

    /** 已到刷新距离，松开即刷新 */
    public void releaseToRefresh() {
        mState = STATE_RELEASE;
        updateViews();
    }

    /** 正在刷新 */
    public void refreshing() {
        mState = STATE_REFRESHING;
        updateViews();
    }

    private void updateViews() {
        boolean refreshing = mState == STATE_REFRESHING;
        mProgress.setVisibility(refreshing ? VISIBLE : GONE);
        // The image shows only outside refreshing and only once a drawable is set; with no
        // drawable both image and spinner are gone and only text remains.
        mImage.setVisibility(!refreshing && mImage.getDrawable() != null ? VISIBLE : GONE);
        // Refreshing wins, then release; every other state falls back to the pull label.
        mLabel.setText(refreshing ? mRefreshingLabel : mState == STATE_RELEASE ? mReleaseLabel : mPullLabel);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mSubLabel.setText(label);
        // Null or empty text hides the sub label instead of leaving a blank line.
        mSubLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mImage.setImageDrawable(drawable);
        // Image visibility depends on whether a drawable exists, so it is recomputed here; passing
        // null hides the image.
        updateViews();
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        // Re-applied at once, since the pull label may be the one on screen.
        updateViews();
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
        updateViews();
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
        updateViews();
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        // Applied to both labels; no state is involved, so updateViews is not needed.
        mLabel.setTypeface(tf);
        mSubLabel.setTypeface(tf);
    }
}
