/*
 * Supplies a GridView as the refreshable view of PullToRefreshBase and keeps the grid's empty view
 * inside the base's wrapper. setEmptyView on the control and setEmptyView on the grid itself both
 * end in the outer setEmptyView. That method moves the view into the wrapper, then hands it to the
 * grid's own empty-view handling through setEmptyViewInternal, so mEmptyView and the wrapper stay
 * in step on either path.
 */
package com.quatenex.nuttywke.android.customview.pulltoreflash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.quatenex.nuttywke.android.customview.pulltoreflash.internal.EmptyViewMethodAccessor;

/**
 * 可下拉刷新、上拉加载的GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    /**
     * The empty view currently in the wrapper, kept so the next call can remove it before adding
     * another.
     */
    private View mEmptyView;

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // Returns the inner subclass rather than a plain GridView, so setEmptyView calls made
        // directly on the grid are redirected here.
        return new InternalGridView(context, attrs);
    }

    /**
     * 设置内部GridView的适配器
     */
    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * 设置空View：加到控件里（可刷新View的位置），适配器为空时代替GridView显示
     *
     * @param newEmptyView 空View，可以还没有父容器
     */
    public final void setEmptyView(View newEmptyView) {
        ViewGroup wrapper = getRefreshableViewWrapper();
        if (mEmptyView != null) {
            wrapper.removeView(mEmptyView);
        }
        if (newEmptyView != null) {
            // A view can have only one parent, so an empty view still attached elsewhere is
            // detached first; addView would throw otherwise.
            ViewParent parent = newEmptyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(newEmptyView);
            }
            // Added to the wrapper, not the grid, because an AdapterView does not accept children
            // through addView.
            wrapper.addView(newEmptyView);
        }
        ((EmptyViewMethodAccessor) getRefreshableView()).setEmptyViewInternal(newEmptyView);
        mEmptyView = newEmptyView;
    }

    /**
     * 内部GridView：直接对它设置空View时也交给本控件处理
     */
    private class InternalGridView extends GridView implements EmptyViewMethodAccessor {

        InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Goes to the outer method so the view also lands in the wrapper; calling super here
            // would skip that step.
            PullToRefreshGridView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Only this path reaches GridView's own empty-view logic, which shows the view in
            // place of the grid while the adapter is empty.
            super.setEmptyView(emptyView);
        }
    }
}
