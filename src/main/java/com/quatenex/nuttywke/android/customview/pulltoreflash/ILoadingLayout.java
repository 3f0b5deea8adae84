package com.quatenex.nuttywke.android.customview.pulltoreflash;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 加载层接口
 * Interface that allows control a Loading Layout. Kind of apes the Drawable API, offering
 * methods which allow you to change various properties of the Loading Layout.
 */
public interface ILoadingLayout {

    /**
     * 设置最后更新时间
     * @param label
     */
    public void setLastUpdatedLabel(CharSequence label);

    /**
     * 设置加载资源
     * @param drawable
     */
    public void setLoadingDrawable(Drawable drawable);

    /**
     * 设置下拉标签
     * @param pullLabel
     */
    public void setPullLabel(CharSequence pullLabel);

    /**
     * 设置刷新标签
     * @param refreshingLabel
     */
    public void setRefreshingLabel(CharSequence refreshingLabel);

    /**
     * 设置释放标签
     * @param releaseLabel
     */
    public void setReleaseLabel(CharSequence releaseLabel);

    /**
     * 设置文本字体
     * @param tf
     */
    public void setTextTypeface(Typeface tf);
}
