package com.quatenex.nuttywke.android.customview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 学科符号选择框网格的间距: 符号之间和四周留出相同的间距（10 / 1920 屏宽）
 */
public class SymbolGridItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    /**
     * @param spanCount 网格列数（与 GridLayoutManager 相同）
     */
    public SymbolGridItemDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        this.spacing = context.getResources().getDisplayMetrics().widthPixels * 10 / 1920;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int column = position % spanCount;
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
