/*
 * Binds the twenty-two widgets of the user-center layout into UserCenterFragment's package-visible
 * fields, and clears them again. bind looks up each id through the ButterKnife finder, then casts
 * the view to the type its field declares. unbind sets every one of those fields to null.
 * UserCenterFragment starts this through ButterKnife.bind in onCreateView and ButterKnife.unbind
 * in onDestroyView.
 */
package com.quatenex.nuttywke.android.activity.fragment.user;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

public class UserCenterFragment$$ViewBinder<T extends UserCenterFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The avatar image, its caption and the clickable photo row. The fragment resizes the image
    // and loads a circular avatar into it.
    view = finder.findRequiredView(source, R.id.iv_photoIcon, "field 'mIvPhotoIcon'");
    target.mIvPhotoIcon = finder.castView(view, R.id.iv_photoIcon, "field 'mIvPhotoIcon'");
    view = finder.findRequiredView(source, R.id.tv_photo, "field 'mTvPhoto'");
    target.mTvPhoto = finder.castView(view, R.id.tv_photo, "field 'mTvPhoto'");
    view = finder.findRequiredView(source, R.id.rl_photo, "field 'mRlPhoto'");
    target.mRlPhoto = finder.castView(view, R.id.rl_photo, "field 'mRlPhoto'");
    // Each profile entry is a label, a value text and the clickable row holding them. The fragment
    // fills only the value texts from the login user and attaches the shared click listener to the
    // rows.
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
    target.mTvName = finder.castView(view, R.id.tv_name, "field 'mTvName'");
    view = finder.findRequiredView(source, R.id.tv_sj_name, "field 'mTvSjName'");
    target.mTvSjName = finder.castView(view, R.id.tv_sj_name, "field 'mTvSjName'");
    view = finder.findRequiredView(source, R.id.rl_name, "field 'mRlName'");
    target.mRlName = finder.castView(view, R.id.rl_name, "field 'mRlName'");
    view = finder.findRequiredView(source, R.id.tv_realname, "field 'mTvRealname'");
    target.mTvRealname = finder.castView(view, R.id.tv_realname, "field 'mTvRealname'");
    view = finder.findRequiredView(source, R.id.tv_sj_realname, "field 'mTvSjRealname'");
    target.mTvSjRealname = finder.castView(view, R.id.tv_sj_realname, "field 'mTvSjRealname'");
    view = finder.findRequiredView(source, R.id.rl_realname, "field 'mRlRealname'");
    target.mRlRealname = finder.castView(view, R.id.rl_realname, "field 'mRlRealname'");
    // The id tv_nuit and the field mTvNuit are matched exactly as spelled. Changing either side
    // breaks the lookup or the assignment.
    view = finder.findRequiredView(source, R.id.tv_nuit, "field 'mTvNuit'");
    target.mTvNuit = finder.castView(view, R.id.tv_nuit, "field 'mTvNuit'");
    view = finder.findRequiredView(source, R.id.tv_sj_unit, "field 'mTvSjUnit'");
    target.mTvSjUnit = finder.castView(view, R.id.tv_sj_unit, "field 'mTvSjUnit'");
    view = finder.findRequiredView(source, R.id.rl_unit, "field 'mRlUnit'");
    target.mRlUnit = finder.castView(view, R.id.rl_unit, "field 'mRlUnit'");
    view = finder.findRequiredView(source, R.id.tv_usertype, "field 'mTvUsertype'");
    target.mTvUsertype = finder.castView(view, R.id.tv_usertype, "field 'mTvUsertype'");
    view = finder.findRequiredView(source, R.id.tv_sj_usertype, "field 'mTvSjUsertype'");
    target.mTvSjUsertype = finder.castView(view, R.id.tv_sj_usertype, "field 'mTvSjUsertype'");
    view = finder.findRequiredView(source, R.id.rl_usertype, "field 'mRlUsertype'");
    target.mRlUsertype = finder.castView(view, R.id.rl_usertype, "field 'mRlUsertype'");
    // The update row's text and two images. The row is clickable, but these views are not written
    // by the fragment.
    view = finder.findRequiredView(source, R.id.tv_update, "field 'mTvUpdate'");
    target.mTvUpdate = finder.castView(view, R.id.tv_update, "field 'mTvUpdate'");
    view = finder.findRequiredView(source, R.id.iv_next, "field 'mIvNext'");
    target.mIvNext = finder.castView(view, R.id.iv_next, "field 'mIvNext'");
    view = finder.findRequiredView(source, R.id.iv_needupdate, "field 'mIvNeedupdate'");
    target.mIvNeedupdate = finder.castView(view, R.id.iv_needupdate, "field 'mIvNeedupdate'");
    view = finder.findRequiredView(source, R.id.rl_update, "field 'mRlUpdate'");
    target.mRlUpdate = finder.castView(view, R.id.rl_update, "field 'mRlUpdate'");
    view = finder.findRequiredView(source, R.id.ll_person, "field 'mLlPerson'");
    target.mLlPerson = finder.castView(view, R.id.ll_person, "field 'mLlPerson'");
    // mLlUpdate is declared as a FrameLayout, so the view with id ll_update must be one. Otherwise
    // castView fails during bind. The fragment swaps its children on each row click.
    view = finder.findRequiredView(source, R.id.ll_update, "field 'mLlUpdate'");
    target.mLlUpdate = finder.castView(view, R.id.ll_update, "field 'mLlUpdate'");
    // The sign-out button. Its listener logs out and shows the login fragment.
    view = finder.findRequiredView(source, R.id.btn_sign_out, "field 'mBtnSignOut'");
    target.mBtnSignOut = finder.castView(view, R.id.btn_sign_out, "field 'mBtnSignOut'");
  }

  @Override
  public void unbind(T target) {
    // Clears in the same order as bind. The listener objects keep their own references to the root
    // view and rows.
    target.mIvPhotoIcon = null;
    target.mTvPhoto = null;
    target.mRlPhoto = null;
    target.mTvName = null;
    target.mTvSjName = null;
    target.mRlName = null;
    target.mTvRealname = null;
    target.mTvSjRealname = null;
    target.mRlRealname = null;
    target.mTvNuit = null;
    target.mTvSjUnit = null;
    target.mRlUnit = null;
    target.mTvUsertype = null;
    target.mTvSjUsertype = null;
    target.mRlUsertype = null;
    target.mTvUpdate = null;
    target.mIvNext = null;
    target.mIvNeedupdate = null;
    target.mRlUpdate = null;
    target.mLlPerson = null;
    target.mLlUpdate = null;
    target.mBtnSignOut = null;
  }
}
