/*
 * GridView that always measures to the full height of all its rows, so it can sit inside a
 * ScrollView without scrolling itself.
 */
package com.quatenex.nuttywke.android.customview.main.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 显示全部行、自身不滚动的GridView，用于嵌套在ScrollView中
 */
public class MyGridView extends GridView {

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 以不限高度测量，使所有行都显示出来
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting MAX_VALUE right by two keeps the size within the bits MeasureSpec leaves for
        // the size, and AT_MOST lets the grid report the full height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
