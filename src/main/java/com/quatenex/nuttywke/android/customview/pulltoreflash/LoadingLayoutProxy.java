/*
 * Sends each ILoadingLayout setter on to every layout added to it, in the order added, so one call
 * updates the header and footer together. A proxy with no layouts accepts every call and does
 * nothing.
 */
package com.quatenex.nuttywke.android.customview.pulltoreflash;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * 把ILoadingLayout的调用转给一个或多个加载层（头部和/或尾部）
 */
public class LoadingLayoutProxy implements ILoadingLayout {

    /**
     * Layouts can only be added, never removed.
     */
    private final List<ILoadingLayout> mLoadingLayouts = new ArrayList<>();

    /**
     * 添加加载层
     * @param layout
     */
    public void addLayout(ILoadingLayout layout) {
        // Null layouts are skipped, so the loops below never call through null.
        if (layout != null) {
            mLoadingLayouts.add(layout);
        }
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // Every setter repeats this loop, and any new method added to ILoadingLayout needs the
        // same forwarding here.
        for (ILoadingLayout layout : mLoadingLayouts) {
            layout.setLastUpdatedLabel(label);
        }
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        for (ILoadingLayout layout : mLoadingLayouts) {
            layout.setLoadingDrawable(drawable);
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        for (ILoadingLayout layout : mLoadingLayouts) {
            layout.setPullLabel(pullLabel);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        for (ILoadingLayout layout : mLoadingLayouts) {
            layout.setRefreshingLabel(refreshingLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        for (ILoadingLayout layout : mLoadingLayouts) {
            layout.setReleaseLabel(releaseLabel);
        }
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        for (ILoadingLayout layout : mLoadingLayouts) {
            layout.setTextTypeface(tf);
        }
    }
}
