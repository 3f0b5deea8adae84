package com.quatenex.nuttywke.android.activity.fragment.house;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.customview.main.gridview.MyGridView;
import com.quatenex.nuttywke.android.customview.main.widget.AutoScrollViewPager;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshScrollView;

public class MainFragment$$ViewBinder<T extends com.quatenex.nuttywke.android.activity.fragment.house.MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (AutoScrollViewPager) finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = (View) finder.findRequiredView(source, R.id.mainlayout, "field 'mMainlayout'");
    target.mMainlayout = (LinearLayout) finder.castView(view, R.id.mainlayout, "field 'mMainlayout'");
    view = (View) finder.findRequiredView(source, R.id.tv_new, "field 'mTvNew'");
    target.mTvNew = (TextView) finder.castView(view, R.id.tv_new, "field 'mTvNew'");
    view = (View) finder.findRequiredView(source, R.id.gv_new, "field 'mGvNew'");
    target.mGvNew = (MyGridView) finder.castView(view, R.id.gv_new, "field 'mGvNew'");
    view = (View) finder.findRequiredView(source, R.id.tv_hot, "field 'mTvHot'");
    target.mTvHot = (TextView) finder.castView(view, R.id.tv_hot, "field 'mTvHot'");
    view = (View) finder.findRequiredView(source, R.id.gv_hot, "field 'mGvHot'");
    target.mGvHot = (MyGridView) finder.castView(view, R.id.gv_hot, "field 'mGvHot'");
    view = (View) finder.findRequiredView(source, R.id.sl_main, "field 'mSlMain'");
    target.mSlMain = (PullToRefreshScrollView) finder.castView(view, R.id.sl_main, "field 'mSlMain'");
  }

  @Override
  public void unbind(T target) {
    target.mViewPager = null;
    target.mMainlayout = null;
    target.mTvNew = null;
    target.mGvNew = null;
    target.mTvHot = null;
    target.mGvHot = null;
    target.mSlMain = null;
  }
}
