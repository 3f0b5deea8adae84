package com.quatenex.nuttywke.android.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quatenex.nuttywke.R;

/**
 * Fills the activity's bound fields and click handler by view id. findRequiredView throws if an id
 * is missing from the inflated layout.
 */
public class VedioEditActivity$$ViewBinder<T extends com.quatenex.nuttywke.android.activity.VedioEditActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.video_edit_shanj, "field 'mShanjBtn'");
    target.mShanjBtn = (RadioButton) finder.castView(view, R.id.video_edit_shanj, "field 'mShanjBtn'");
    view = (View) finder.findRequiredView(source, R.id.video_edit_qief, "field 'mQiefBtn'");
    target.mQiefBtn = (RadioButton) finder.castView(view, R.id.video_edit_qief, "field 'mQiefBtn'");
    view = (View) finder.findRequiredView(source, R.id.video_edit_yltj, "field 'mYltjBtn'");
    target.mYltjBtn = (RadioButton) finder.castView(view, R.id.video_edit_yltj, "field 'mYltjBtn'");
    view = (View) finder.findRequiredView(source, R.id.video_edit_peiy, "field 'mPeiyBtn'");
    target.mPeiyBtn = (RadioButton) finder.castView(view, R.id.video_edit_peiy, "field 'mPeiyBtn'");
    view = (View) finder.findRequiredView(source, R.id.video_edit_radiogroup, "field 'editRadioGroup'");
    target.editRadioGroup = (RadioGroup) finder.castView(view, R.id.video_edit_radiogroup, "field 'editRadioGroup'");
    view = (View) finder.findRequiredView(source, R.id.bottom_vedio_edit_recyclerview, "field 'editRecyclerView'");
    target.editRecyclerView = (RecyclerView) finder.castView(view, R.id.bottom_vedio_edit_recyclerview, "field 'editRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.edit_btn_back, "field 'mBtnBack' and method 'onClick'");
    target.mBtnBack = (Button) finder.castView(view, R.id.edit_btn_back, "field 'mBtnBack'");
    // Debouncing drops rapid repeat taps, so a double tap does not run a save twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The save buttons only get a listener. No field holds them.
    view = (View) finder.findRequiredView(source, R.id.edit_btn_save_vedios, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.edit_btn_save_vedios_all, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the view fields only. The click listeners stay on the views. The activity calls this
   * from onDestroy.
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
