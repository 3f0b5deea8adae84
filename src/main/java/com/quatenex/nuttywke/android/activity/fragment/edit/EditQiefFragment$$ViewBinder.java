/*
 * Binds the cutting fragment's views. bind looks up each required view by id in the source, casts
 * it into the matching field on the target, and gives the cut button a debouncing click listener
 * that forwards to target.onClick. unbind clears the same five fields, so the fragment holds no
 * view references once its view is gone.
 */
package com.quatenex.nuttywke.android.activity.fragment.edit;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quatenex.nuttywke.R;

public class EditQiefFragment$$ViewBinder<T extends com.quatenex.nuttywke.android.activity.fragment.edit.EditQiefFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, and the description string
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.edit_qief_layout, "field 'mQiefLayout'");
    target.mQiefLayout = finder.castView(view, R.id.edit_qief_layout, "field 'mQiefLayout'");
    view = finder.findRequiredView(source, R.id.edit_qief_time, "field 'mQiefTime'");
    target.mQiefTime = finder.castView(view, R.id.edit_qief_time, "field 'mQiefTime'");
    view = finder.findRequiredView(source, R.id.edit_qief_duration, "field 'mQiefDuration'");
    target.mQiefDuration = finder.castView(view, R.id.edit_qief_duration, "field 'mQiefDuration'");
    view = finder.findRequiredView(source, R.id.edit_qief_img, "field 'mQiefImg'");
    target.mQiefImg = finder.castView(view, R.id.edit_qief_img, "field 'mQiefImg'");
    view = finder.findRequiredView(source, R.id.edit_qief_qief_btn, "field 'mQiefBtn' and method 'onClick'");
    target.mQiefBtn = finder.castView(view, R.id.edit_qief_qief_btn, "field 'mQiefBtn'");
    // The listener goes on the view found for the button id, and DebouncingOnClickListener ignores
    // rapid repeat clicks before calling onClick.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listener set in bind stays on the button view.
    target.mQiefLayout = null;
    target.mQiefTime = null;
    target.mQiefDuration = null;
    target.mQiefImg = null;
    target.mQiefBtn = null;
  }
}
