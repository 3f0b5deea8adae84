/*
 * PagerAdapter base that reuses page views the way list adapters do. Pages the pager removes are
 * queued, and the next page it creates receives one of them as the convertView for the subclass's
 * getView.
 */
package com.quatenex.nuttywke.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * 可复用页面View的PagerAdapter：移除的页面View保存起来，创建新页面时作为convertView传给getView，
 * 用法同BaseAdapter。
 */
public abstract class RecyclingPagerAdapter extends PagerAdapter {

    /** 已移除、可复用的页面View */
    private final ArrayDeque<View> scrapViews = new ArrayDeque<>();

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null when the queue is empty, which becomes the null convertView. A reused
        // view may have shown any earlier position, so getView must rebind all of its content.
        View view = getView(position, scrapViews.poll(), container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        scrapViews.offer(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough
        // here.
        return view == object;
    }

    /**
     * 获取页面View
     *
     * @param position    页面位置
     * @param convertView 可复用的View，没有时为null
     * @param container   父容器
     * @return 页面View
     */
    public abstract View getView(int position, View convertView, ViewGroup container);
}
