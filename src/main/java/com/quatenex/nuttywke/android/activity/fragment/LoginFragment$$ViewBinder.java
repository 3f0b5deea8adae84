/*
 * Fills LoginFragment's three view fields by looking each one up by resource id in the source
 * view, and sets them back to null on unbind.
 */
package com.quatenex.nuttywke.android.activity.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

public class LoginFragment$$ViewBinder<T extends com.quatenex.nuttywke.android.activity.fragment.LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is not in the layout, and the quoted field name goes into
    // that error. castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.iv_login, "field 'mIvLogin'");
    target.mIvLogin = finder.castView(view, R.id.iv_login, "field 'mIvLogin'");
    view = finder.findRequiredView(source, R.id.tv_infor, "field 'mTvInfor'");
    target.mTvInfor = finder.castView(view, R.id.tv_infor, "field 'mTvInfor'");
    view = finder.findRequiredView(source, R.id.tv_login, "field 'mTvLogin'");
    target.mTvLogin = finder.castView(view, R.id.tv_login, "field 'mTvLogin'");
  }

  /**
   * Clearing the fields lets the fragment drop its references to views after its view hierarchy is
   * destroyed.
   */
  @Override public void unbind(T target) {
    target.mIvLogin = null;
    target.mTvInfor = null;
    target.mTvLogin = null;
  }
}
