/*
 * Fills the seven view fields of a MainFragment from a view hierarchy and clears them again; bind
 * must run before the fragment uses those fields, and unbind leaves them all null.
 */
package com.quatenex.nuttywke.android.activity.fragment.house;

import android.view.View;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

public class MainFragment$$ViewBinder<T extends com.quatenex.nuttywke.android.activity.fragment.house.MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup goes through findRequiredView, so a layout lacking any of these ids fails at
    // bind instead of leaving a null field. The one local is reused for every id before castView
    // assigns it to the typed field.
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.mainlayout, "field 'mMainlayout'");
    target.mMainlayout = finder.castView(view, R.id.mainlayout, "field 'mMainlayout'");
    view = finder.findRequiredView(source, R.id.tv_new, "field 'mTvNew'");
    target.mTvNew = finder.castView(view, R.id.tv_new, "field 'mTvNew'");
    view = finder.findRequiredView(source, R.id.gv_new, "field 'mGvNew'");
    target.mGvNew = finder.castView(view, R.id.gv_new, "field 'mGvNew'");
    view = finder.findRequiredView(source, R.id.tv_hot, "field 'mTvHot'");
    target.mTvHot = finder.castView(view, R.id.tv_hot, "field 'mTvHot'");
    view = finder.findRequiredView(source, R.id.gv_hot, "field 'mGvHot'");
    target.mGvHot = finder.castView(view, R.id.gv_hot, "field 'mGvHot'");
    view = finder.findRequiredView(source, R.id.sl_main, "field 'mSlMain'");
    target.mSlMain = finder.castView(view, R.id.sl_main, "field 'mSlMain'");
  }

  @Override
  public void unbind(T target) {
    // Nulling every bound field drops the fragment's references to views that belong to a
    // destroyed view hierarchy.
    target.mViewPager = null;
    target.mMainlayout = null;
    target.mTvNew = null;
    target.mGvNew = null;
    target.mTvHot = null;
    target.mGvHot = null;
    target.mSlMain = null;
  }
}
