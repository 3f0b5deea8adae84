/*
 * Stand-in for com.artifex.mupdfdemo.MuPDFReaderView, the paged document view of the old MuPDF
 * Android viewer. A plain stand-in: it shows the adapter's view of the current page, moves
 * between pages (setDisplayedViewIndex, horizontal fling), pinch-zooms the page
 * while scaling is on, and calls the overridable hooks onMoveToChild(int) and onTapMainDocArea().
 * Only the members the app uses.
 */
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class MuPDFReaderView extends FrameLayout {

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;

    private Adapter mAdapter;
    /**
     * Index of the page shown, 0-based.
     */
    private int mCurrent;
    private View mPageView;
    private boolean mScaling = true;
    private float mScale = MIN_SCALE;

    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;

    public MuPDFReaderView(Activity activity) {
        super(activity);
        mGestureDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTapMainDocArea();
                return true;
            }

            /**
             * A fling to the left shows the next page, to the right the previous one.
             */
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    setDisplayedViewIndex(velocityX < 0 ? mCurrent + 1 : mCurrent - 1);
                }
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mScale = Math.min(Math.max(mScale * detector.getScaleFactor(), MIN_SCALE), MAX_SCALE);
                applyScale();
                return true;
            }
        });
    }

    /**
     * Shows the first page.
     */
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        mCurrent = 0;
        showPage();
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    /**
     * Moves to page i (0-based); an index outside the document is ignored. As in MuPDF,
     * onMoveToChild(i) is called before the page changes, also when i is the current page.
     */
    public void setDisplayedViewIndex(int i) {
        if (mAdapter != null && 0 <= i && i < mAdapter.getCount()) {
            onMoveToChild(i);
            mCurrent = i;
            showPage();
        }
    }

    /**
     * Turns pinch-zoom on or off.
     */
    public void setScaling(boolean scaling) {
        mScaling = scaling;
    }

    /**
     * Called when the displayed page changes to page i. Subclasses that override it call super.
     */
    protected void onMoveToChild(int i) {
    }

    /**
     * Called on a tap in the document area.
     */
    protected void onTapMainDocArea() {
    }

    /**
     * Like MuPDF's reader (an AdapterView), takes all the room offered, also for WRAP_CONTENT.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mScaling) {
            mScaleGestureDetector.onTouchEvent(event);
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private void showPage() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        View pageView = mAdapter.getView(mCurrent, mPageView, this);
        if (pageView != mPageView) {
            removeAllViews();
            addView(pageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPageView = pageView;
        }
        applyScale();
    }

    private void applyScale() {
        if (mPageView != null) {
            mPageView.setScaleX(mScale);
            mPageView.setScaleY(mScale);
        }
    }
}
