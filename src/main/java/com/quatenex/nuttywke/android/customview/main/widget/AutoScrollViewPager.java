/*
 * ViewPager that advances itself using a main-thread Handler. startAutoScroll posts a task that
 * turns one page and reposts itself after interval milliseconds, and only stopAutoScroll ends that
 * loop. While auto scroll is on, a finger down pauses the loop and releasing restarts a full
 * interval.
 */
package com.quatenex.nuttywke.android.customview.main.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自动轮播的ViewPager：开始轮播后每隔interval毫秒切换到下一页，最后一页之后回到第一页。
 * 用户触摸时暂停，松开后继续。
 */
public class AutoScrollViewPager extends ViewPager {

    /** 默认切换间隔（毫秒） */
    public static final int DEFAULT_INTERVAL = 1500;

    private long interval = DEFAULT_INTERVAL;
    private boolean isAutoScroll = false;
    /**
     * Bound to the main looper, so page changes run on the UI thread whichever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // The task rescheduling itself keeps the loop alive even when scrollOnce returns
            // early.
            scrollOnce();
            sendScrollMessage();
        }
    };

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 开始自动轮播（没有适配器或只有一页时只是等待，不切换）
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage();
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeCallbacks(scrollTask);
    }

    /**
     * 设置切换间隔
     *
     * @param interval 毫秒
     */
    public void setInterval(long interval) {
        // A new interval takes effect at the next scheduling; a task already posted keeps its old
        // delay.
        this.interval = interval;
    }

    private void sendScrollMessage() {
        // Removing first keeps at most one task pending, so calling start twice does not double
        // the speed.
        handler.removeCallbacks(scrollTask);
        handler.postDelayed(scrollTask, interval);
    }

    /**
     * 切换到下一页
     */
    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // The pager wraps around: with 3 pages and current item 2, next is 3, which becomes 0.
        setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isAutoScroll) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(scrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                sendScrollMessage();
            }
        }
        // The event still goes to the pager, so manual swiping keeps working.
        return super.dispatchTouchEvent(ev);
    }
}
