/*
 * Connects the video edit screen's layout to its activity. bind looks up each required view by
 * resource id and casts it into the matching activity field, then sends clicks on the back button
 * and the two save buttons to the activity's single onClick handler. unbind clears the same view
 * fields so the activity stops holding the views.
 */
package com.quatenex.nuttywke.android.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quatenex.nuttywke.R;

public class VedioEditActivity$$ViewBinder<T extends com.quatenex.nuttywke.android.activity.VedioEditActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView reports an error when source lacks the id, and the description string names
   * the field or method that needed the view.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.video_edit_shanj, "field 'mShanjBtn'");
    target.mShanjBtn = finder.castView(view, R.id.video_edit_shanj, "field 'mShanjBtn'");
    view = finder.findRequiredView(source, R.id.video_edit_qief, "field 'mQiefBtn'");
    target.mQiefBtn = finder.castView(view, R.id.video_edit_qief, "field 'mQiefBtn'");
    view = finder.findRequiredView(source, R.id.video_edit_yltj, "field 'mYltjBtn'");
    target.mYltjBtn = finder.castView(view, R.id.video_edit_yltj, "field 'mYltjBtn'");
    view = finder.findRequiredView(source, R.id.video_edit_peiy, "field 'mPeiyBtn'");
    target.mPeiyBtn = finder.castView(view, R.id.video_edit_peiy, "field 'mPeiyBtn'");
    view = finder.findRequiredView(source, R.id.video_edit_radiogroup, "field 'editRadioGroup'");
    target.editRadioGroup = finder.castView(view, R.id.video_edit_radiogroup, "field 'editRadioGroup'");
    view = finder.findRequiredView(source, R.id.bottom_vedio_edit_recyclerview, "field 'editRecyclerView'");
    target.editRecyclerView = finder.castView(view, R.id.bottom_vedio_edit_recyclerview, "field 'editRecyclerView'");
    view = finder.findRequiredView(source, R.id.edit_btn_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = finder.castView(view, R.id.edit_btn_back, "field 'mBtnBack'");
    // The back button's view serves twice, once for its field and once for its click listener;
    // DebouncingOnClickListener passes each accepted click to onClick, which branches on the view
    // id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The two save buttons have no field, so their views are looked up only to attach the
    // listener.
    view = finder.findRequiredView(source, R.id.edit_btn_save_vedios, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.edit_btn_save_vedios_all, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Only the seven view fields are set to null; the click listeners attached in bind stay on their
   * views.
   */
  @Override public void unbind(T target) {
    target.mShanjBtn = null;
    target.mQiefBtn = null;
    target.mYltjBtn = null;
    target.mPeiyBtn = null;
    target.editRadioGroup = null;
    target.editRecyclerView = null;
    target.mBtnBack = null;
  }
}
