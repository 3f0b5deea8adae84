/*
 * Copies references to the player screen's views into a PlayerActivity's package-visible fields
 * and clears them again. bind pairs each layout id with one field. findRequiredView locates the
 * view in source, and castView converts it to the field's declared type, naming the field in the
 * message used when a view is missing or of the wrong type. unbind sets the same thirteen fields
 * back to null. PlayerActivity calls ButterKnife.bind right after setContentView and
 * ButterKnife.unbind at the end of onDestroy.
 */
package com.quatenex.nuttywke.android.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

public class PlayerActivity$$ViewBinder<T extends PlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required, so a layout that lacks any of these ids fails during binding
   * instead of leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_information, "field 'mTvInformation'");
    target.mTvInformation = finder.castView(view, R.id.tv_information, "field 'mTvInformation'");
    view = finder.findRequiredView(source, R.id.ib_content, "field 'mIbContent'");
    target.mIbContent = finder.castView(view, R.id.ib_content, "field 'mIbContent'");
    view = finder.findRequiredView(source, R.id.ib_collect, "field 'mIbCollect'");
    target.mIbCollect = finder.castView(view, R.id.ib_collect, "field 'mIbCollect'");
    view = finder.findRequiredView(source, R.id.ib_share, "field 'mIbShare'");
    target.mIbShare = finder.castView(view, R.id.ib_share, "field 'mIbShare'");
    view = finder.findRequiredView(source, R.id.ib_weike, "field 'mIbWeike'");
    target.mIbWeike = finder.castView(view, R.id.ib_weike, "field 'mIbWeike'");
    view = finder.findRequiredView(source, R.id.rl_information, "field 'mRlInformation'");
    target.mRlInformation = finder.castView(view, R.id.rl_information, "field 'mRlInformation'");
    view = finder.findRequiredView(source, R.id.v_information, "field 'mVInformation'");
    // mVInformation is declared as a plain View, so the found view is assigned directly without
    // going through castView.
    target.mVInformation = view;
    view = finder.findRequiredView(source, R.id.tv_dir, "field 'mTvDir'");
    target.mTvDir = finder.castView(view, R.id.tv_dir, "field 'mTvDir'");
    view = finder.findRequiredView(source, R.id.tv_times, "field 'mTvTimes'");
    target.mTvTimes = finder.castView(view, R.id.tv_times, "field 'mTvTimes'");
    view = finder.findRequiredView(source, R.id.tv_updater, "field 'mTvUpdater'");
    target.mTvUpdater = finder.castView(view, R.id.tv_updater, "field 'mTvUpdater'");
    view = finder.findRequiredView(source, R.id.tv_date, "field 'mTvDate'");
    target.mTvDate = finder.castView(view, R.id.tv_date, "field 'mTvDate'");
    view = finder.findRequiredView(source, R.id.rl_resoure, "field 'mRlResoure'");
    target.mRlResoure = finder.castView(view, R.id.rl_resoure, "field 'mRlResoure'");
    view = finder.findRequiredView(source, R.id.tv_description, "field 'mTvDescription'");
    target.mTvDescription = finder.castView(view, R.id.tv_description, "field 'mTvDescription'");
  }

  /**
   * Must clear exactly the fields bind filled; a field bound above but not nulled here would keep
   * its view referenced after unbinding.
   */
  @Override public void unbind(T target) {
    target.mTvInformation = null;
    target.mIbContent = null;
    target.mIbCollect = null;
    target.mIbShare = null;
    target.mIbWeike = null;
    target.mRlInformation = null;
    target.mVInformation = null;
    target.mTvDir = null;
    target.mTvTimes = null;
    target.mTvUpdater = null;
    target.mTvDate = null;
    target.mRlResoure = null;
    target.mTvDescription = null;
  }
}
