/*
 * Supplies a ScrollView, built from the same attributes, as the refreshable view of
 * PullToRefreshBase and adds no behavior beyond that choice.
 */
package com.quatenex.nuttywke.android.customview.pulltoreflash;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可下拉刷新的ScrollView，布局文件里写在控件中的子View（只能一个）放进内部的ScrollView
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }
}
