/*
 * Connects an EditShanjFragment's seven view fields to the views with matching ids in the given
 * source, and clears them again. bind looks up each required view, casts it to the field's type
 * and stores it on the target. The delete button also gets a click listener that forwards to
 * target.onClick. unbind nulls the same seven fields, so the fragment keeps no view references
 * once its view is torn down.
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

public class EditShanjFragment$$ViewBinder<T extends EditShanjFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field in the error ButterKnife reports when no view with this id exists
    // in the source.
    view = finder.findRequiredView(source, R.id.edit_shanj_layout, "field 'mShanjLayout'");
    target.mShanjLayout = finder.castView(view, R.id.edit_shanj_layout, "field 'mShanjLayout'");
    view = finder.findRequiredView(source, R.id.edit_shanj_text, "field 'mShanjText'");
    target.mShanjText = finder.castView(view, R.id.edit_shanj_text, "field 'mShanjText'");
    view = finder.findRequiredView(source, R.id.edit_shanj_starttime, "field 'mShanjStartTime'");
    target.mShanjStartTime = finder.castView(view, R.id.edit_shanj_starttime, "field 'mShanjStartTime'");
    view = finder.findRequiredView(source, R.id.edit_shanj_endtime, "field 'mShanjEndTime'");
    target.mShanjEndTime = finder.castView(view, R.id.edit_shanj_endtime, "field 'mShanjEndTime'");
    view = finder.findRequiredView(source, R.id.edit_shanj_startimg, "field 'mShanjStartImg'");
    target.mShanjStartImg = finder.castView(view, R.id.edit_shanj_startimg, "field 'mShanjStartImg'");
    view = finder.findRequiredView(source, R.id.edit_shanj_endimg, "field 'mShanjEndImg'");
    target.mShanjEndImg = finder.castView(view, R.id.edit_shanj_endimg, "field 'mShanjEndImg'");
    // This view feeds both a field and the click handler, so the description names both.
    view = finder.findRequiredView(source, R.id.edit_shanj_delete_btn, "field 'mShanjDeleteBtn' and method 'onClick'");
    target.mShanjDeleteBtn = finder.castView(view, R.id.edit_shanj_delete_btn, "field 'mShanjDeleteBtn'");
    // The debouncing listener drops extra clicks that arrive in quick succession, so a fast double
    // tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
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
    // Reached through ButterKnife.unbind in the fragment's onDestroyView.
    target.mShanjLayout = null;
    target.mShanjText = null;
    target.mShanjStartTime = null;
    target.mShanjEndTime = null;
    target.mShanjStartImg = null;
    target.mShanjEndImg = null;
    target.mShanjDeleteBtn = null;
  }
}
