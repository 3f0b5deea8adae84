package com.quatenex.nuttywke.android.activity.fragment.record.RecordFile;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.customview.pulltoreflash.PullToRefreshScrollView;

public class AddFileFragment$$ViewBinder<T extends com.quatenex.nuttywke.android.activity.fragment.record.RecordFile.AddFileFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_net, "field 'noNetLayout'");
    target.noNetLayout = (RelativeLayout) finder.castView(view, R.id.no_net, "field 'noNetLayout'");
    view = finder.findRequiredView(source, R.id.record_back, "field 'BackBtn'");
    target.BackBtn = (ImageButton) finder.castView(view, R.id.record_back, "field 'BackBtn'");
    view = finder.findRequiredView(source, R.id.record_download, "field 'downloadBtn'");
    target.downloadBtn = (TextView) finder.castView(view, R.id.record_download, "field 'downloadBtn'");
    view = finder.findRequiredView(source, R.id.record_add_PullToRefreshScrollView, "field 'mPullToRefreshScrollView'");
    target.mPullToRefreshScrollView = (PullToRefreshScrollView) finder.castView(view, R.id.record_add_PullToRefreshScrollView, "field 'mPullToRefreshScrollView'");
    view = finder.findRequiredView(source, R.id.record_add_RecyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.record_add_RecyclerView, "field 'mRecyclerView'");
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
