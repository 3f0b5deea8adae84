/*
 * Binds EditPeiyFragment's six view fields by id and routes the dub button's clicks to its
 * onClick, as Butter Knife's ViewBinder contract requires. bind looks each view up in source,
 * casts it to the field's type and stores it on the target; mPeiyView is kept as a plain View.
 * unbind sets the same six fields back to null.
 */
package com.quatenex.nuttywke.android.activity.fragment.edit;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.quatenex.nuttywke.R;

public class EditPeiyFragment$$ViewBinder<T extends com.quatenex.nuttywke.android.activity.fragment.edit.EditPeiyFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // which names the field that needed it.
    view = finder.findRequiredView(source, R.id.edit_peiy_layout, "field 'mPeiyLayout'");
    target.mPeiyLayout = finder.castView(view, R.id.edit_peiy_layout, "field 'mPeiyLayout'");
    view = finder.findRequiredView(source, R.id.edit_peiy_time, "field 'mPeiyTime'");
    target.mPeiyTime = finder.castView(view, R.id.edit_peiy_time, "field 'mPeiyTime'");
    view = finder.findRequiredView(source, R.id.edit_peiy_duration, "field 'mPeiyDuration'");
    target.mPeiyDuration = finder.castView(view, R.id.edit_peiy_duration, "field 'mPeiyDuration'");
    view = finder.findRequiredView(source, R.id.edit_peiy_view, "field 'mPeiyView'");
    target.mPeiyView = view;
    view = finder.findRequiredView(source, R.id.edit_peiy_img, "field 'mPeiyImg'");
    target.mPeiyImg = finder.castView(view, R.id.edit_peiy_img, "field 'mPeiyImg'");
    view = finder.findRequiredView(source, R.id.edit_peiy_btn, "field 'mPeiyBtn' and method 'onClick'");
    target.mPeiyBtn = finder.castView(view, R.id.edit_peiy_btn, "field 'mPeiyBtn'");
    // Debouncing drops repeat taps that arrive before the previous click has been handled, so one
    // press reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mPeiyLayout = null;
    target.mPeiyTime = null;
    target.mPeiyDuration = null;
    target.mPeiyView = null;
    target.mPeiyImg = null;
    target.mPeiyBtn = null;
  }
}
