/*
 * Generated ButterKnife binder that finds the back button and the pull-to-refresh grid in the
 * source and assigns them to the activity's fields. findRequiredView throws if either id is
 * missing, and unbind clears both fields again.
 */
package com.quatenex.nuttywke.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

public class SerachActivity$$ViewBinder<T extends SerachActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ib_back, "field 'mIbBack'");
    target.mIbBack = finder.castView(view, R.id.ib_back, "field 'mIbBack'");
    view = finder.findRequiredView(source, R.id.gv_serach, "field 'mGvSerach'");
    target.mGvSerach = finder.castView(view, R.id.gv_serach, "field 'mGvSerach'");
  }

  @Override public void unbind(T target) {
    target.mIbBack = null;
    target.mGvSerach = null;
  }
}
