/*
 * LinearLayout that lets children set their size as a fraction of the parent. When inflated, each
 * child's XML is parsed into percent info stored in its LayoutParams. Each measure pass first
 * rewrites the child params to pixel sizes and then measures, and after layout the original params
 * are put back.
 */
package com.quatenex.nuttywke.android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.percent.PercentLayoutHelper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 支持百分比尺寸的 LinearLayout（子 View 可用 app:layout_widthPercent 等属性），
 * 百分比的计算交给 support percent 库的 PercentLayoutHelper，与 PercentRelativeLayout 相同
 */
public class PercentLinearLayout extends LinearLayout {

    private final PercentLayoutHelper mHelper = new PercentLayoutHelper(this);

    public PercentLinearLayout(Context context) {
        super(context);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Returning this class's LayoutParams is what lets inflated children carry percent
        // attributes; plain LinearLayout params would drop them.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added in code without params fill the parent in both directions and carry no
        // percent info.
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // adjustChildren turns each child's percentages into pixel sizes on its params, using this
        // view's measure specs, so it must run before super.onMeasure reads those params.
        mHelper.adjustChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A second measure pass runs only when the helper reports that it changed a child's params
        // because that child was measured too small.
        if (mHelper.handleMeasuredStateTooSmall()) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Restoring after layout means the next onMeasure starts again from the XML values, not
        // from this pass's pixel sizes.
        mHelper.restoreOriginalParams();
    }

    /**
     * 子 View 的布局参数: LinearLayout 的参数加上百分比信息
     */
    public static class LayoutParams extends LinearLayout.LayoutParams
            implements PercentLayoutHelper.PercentLayoutParams {

        private PercentLayoutHelper.PercentLayoutInfo mPercentLayoutInfo;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            mPercentLayoutInfo = PercentLayoutHelper.getPercentLayoutInfo(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            // Params built with the width/height constructor have no percent info, so an empty one
            // is created on first request and kept, and the helper never gets null.
            if (mPercentLayoutInfo == null) {
                mPercentLayoutInfo = new PercentLayoutHelper.PercentLayoutInfo();
            }
            return mPercentLayoutInfo;
        }

        /**
         * 只给了百分比时 layout_width/layout_height 可以省略
         */
        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
            // The helper reads the width and height attributes itself instead of the superclass
            // doing it.
            PercentLayoutHelper.fetchWidthAndHeight(this, a, widthAttr, heightAttr);
        }
    }
}
