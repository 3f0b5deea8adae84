package com.quatenex.nuttywke.android.customview.pulltoreflash;

/**
 * 滚动视图监听器
 */
public interface ScrollViewListener {

    /**
     * 改变时调用
     * @param scrollView
     * @param x
     * @param y
     * @param oldx
     * @param oldy
     */
    void onScrollChanged(PullToRefreshScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
