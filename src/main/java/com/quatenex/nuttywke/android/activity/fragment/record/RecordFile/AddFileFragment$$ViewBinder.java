/*
 * Attaches the six views of a document-download screen to the fields of an AddFileFragment and
 * detaches them again. bind looks up each view by its id in the inflated layout and casts it to
 * the field's type. unbind sets the same six fields back to null.
 */
package com.quatenex.nuttywke.android.activity.fragment.record.RecordFile;

import android.view.View;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

public class AddFileFragment$$ViewBinder<T extends com.quatenex.nuttywke.android.activity.fragment.record.RecordFile.AddFileFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused: each lookup result is cast and stored before the next lookup overwrites
    // it.
    View view;
    view = finder.findRequiredView(source, R.id.no_net, "field 'noNetLayout'");
    target.noNetLayout = finder.castView(view, R.id.no_net, "field 'noNetLayout'");
    view = finder.findRequiredView(source, R.id.record_back, "field 'BackBtn'");
    target.BackBtn = finder.castView(view, R.id.record_back, "field 'BackBtn'");
    view = finder.findRequiredView(source, R.id.record_download, "field 'downloadBtn'");
    target.downloadBtn = finder.castView(view, R.id.record_download, "field 'downloadBtn'");
    view = finder.findRequiredView(source, R.id.record_add_PullToRefreshScrollView, "field 'mPullToRefreshScrollView'");
    target.mPullToRefreshScrollView = finder.castView(view, R.id.record_add_PullToRefreshScrollView, "field 'mPullToRefreshScrollView'");
    view = finder.findRequiredView(source, R.id.record_add_RecyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.record_add_RecyclerView, "field 'mRecyclerView'");
    // The empty view is stored without a cast because its field is declared as a plain View.
    view = finder.findRequiredView(source, R.id.record_add_no_file, "field 'emptyView'");
    target.emptyView = view;
  }

  @Override
  public void unbind(T target) {
    target.noNetLayout = null;
    target.BackBtn = null;
    target.downloadBtn = null;
    target.mPullToRefreshScrollView = null;
    target.mRecyclerView = null;
    target.emptyView = null;
  }
}
