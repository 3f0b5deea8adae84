/*
 * Item decoration that gives each cell offsets so that every gap in a grid, the outer edges
 * included, equals one spacing value. That value is fixed at construction from the screen width,
 * and subclasses can change both the design spacing and where the column count comes from.
 */
package com.quatenex.nuttywke.android.customview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 录制/我的课程页面网格列表的间距: 单元格之间和四周留出相同的间距。
 * 间距按 1920 宽的设计稿缩放（20 / 1920 屏宽），列数取自列表的 GridLayoutManager
 */
public class RecordGridItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public RecordGridItemDecoration(Context context) {
        this(context, 20);
    }

    /**
     * @param designSpacing 间距在 1920 宽设计稿上的像素数
     */
    protected RecordGridItemDecoration(Context context, int designSpacing) {
        // With the default 20 on a 960-pixel-wide screen, spacing is 960 * 20 / 1920 = 10 pixels.
        spacing = context.getResources().getDisplayMetrics().widthPixels * designSpacing / 1920;
    }

    /**
     * 网格列数
     */
    protected int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Any layout manager that is not a GridLayoutManager is treated as one column.
        return layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Taking the column as position % spanCount assumes every item fills exactly one span.
        int column = position % spanCount;
        // 每列左右合计 spacing，列与列之间正好一个 spacing
        outRect.left = spacing - column * spacing / spanCount;
        outRect.right = (column + 1) * spacing / spanCount;
        // Only the first row gets a top offset, but every row gets a bottom one, so rows are also
        // separated by exactly one spacing.
        if (position < spanCount) {
            outRect.top = spacing;
        }
        outRect.bottom = spacing;
    }
}
