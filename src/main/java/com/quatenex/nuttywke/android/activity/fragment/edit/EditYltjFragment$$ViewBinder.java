/*
 * Connects an EditYltjFragment's seek bar, layout and save button to the views with matching ids
 * in the given source. bind also gives the save button a debouncing click listener that calls
 * target.onClick, and unbind nulls all three fields.
 */
package com.quatenex.nuttywke.android.activity.fragment.edit;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quatenex.nuttywke.R;

public class EditYltjFragment$$ViewBinder<T extends EditYltjFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string names the field in the error reported when the id is missing from the source.
    view = finder.findRequiredView(source, R.id.edit_yltj_seekbar, "field 'mYltjSeekbar'");
    target.mYltjSeekbar = finder.castView(view, R.id.edit_yltj_seekbar, "field 'mYltjSeekbar'");
    view = finder.findRequiredView(source, R.id.edit_yltj_layout, "field 'mYltjLayout'");
    target.mYltjLayout = finder.castView(view, R.id.edit_yltj_layout, "field 'mYltjLayout'");
    // The save button feeds both a field and the click handler, so its description names both.
    view = finder.findRequiredView(source, R.id.edit_yltj_save_btn, "field 'mYltjSaveBtn' and method 'onClick'");
    target.mYltjSaveBtn = finder.castView(view, R.id.edit_yltj_save_btn, "field 'mYltjSaveBtn'");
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
    target.mYltjSeekbar = null;
    target.mYltjLayout = null;
    target.mYltjSaveBtn = null;
  }
}
