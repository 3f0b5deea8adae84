/*
 * Wires the six view fields of a SelectBitmapFragment to views in its inflated layout, and clears
 * them again. bind looks up each view by resource id in the source and casts it to the field's
 * type. If a required view is absent, it fails with the quoted field description. unbind sets the
 * same six fields back to null, so the fragment keeps no view references once its view is torn
 * down.
 */
package com.quatenex.nuttywke.android.activity.fragment.record.RecordBitmap;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

public class SelectBitmapFragment$$ViewBinder<T extends SelectBitmapFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each field takes a findRequiredView and castView pair on the same id; the quoted string is
    // only used in the error message when the id is missing.
    view = finder.findRequiredView(source, R.id.record_back, "field 'BackBtn'");
    target.BackBtn = finder.castView(view, R.id.record_back, "field 'BackBtn'");
    view = finder.findRequiredView(source, R.id.record_title, "field 'title'");
    target.title = finder.castView(view, R.id.record_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.record_more, "field 'moreBtn'");
    target.moreBtn = finder.castView(view, R.id.record_more, "field 'moreBtn'");
    view = finder.findRequiredView(source, R.id.record, "field 'recordBtn'");
    target.recordBtn = finder.castView(view, R.id.record, "field 'recordBtn'");
    view = finder.findRequiredView(source, R.id.recyclerview_record_empty, "field 'mEmptyLayout'");
    target.mEmptyLayout = finder.castView(view, R.id.recyclerview_record_empty, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.recyclerview_record, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recyclerview_record, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    // Fields are cleared in the same order they are bound; any field added to bind needs a
    // matching null here.
    target.BackBtn = null;
    target.title = null;
    target.moreBtn = null;
    target.recordBtn = null;
    target.mEmptyLayout = null;
    target.mRecyclerView = null;
  }
}
