/*
 * Same equal-spacing grid decoration, but with a design spacing of 10, and with the column count
 * fixed when it is built instead of read from the layout manager.
 */
package com.quatenex.nuttywke.android.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

/**
 * 学科符号选择框网格的间距: 符号之间和四周留出相同的间距（10 / 1920 屏宽）
 */
public class SymbolGridItemDecoration extends RecordGridItemDecoration {

    private int spanCount;

    /**
     * @param spanCount 网格列数（与 GridLayoutManager 相同）
     */
    public SymbolGridItemDecoration(Context context, int spanCount) {
        super(context, 10);
        // This must equal the grid's real span count, or the columns get uneven gaps.
        this.spanCount = spanCount;
    }

    @Override
    protected int getSpanCount(RecyclerView parent) {
        return spanCount;
    }
}
