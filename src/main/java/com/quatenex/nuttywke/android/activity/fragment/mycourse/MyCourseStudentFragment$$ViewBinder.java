/*
 * Finds the fragment's two required views in the given source by id, casts them into the
 * fragment's fields, and sets those fields back to null on unbind.
 */
package com.quatenex.nuttywke.android.activity.fragment.mycourse;

import android.view.View;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

public class MyCourseStudentFragment$$ViewBinder<T extends MyCourseStudentFragment> implements ButterKnife.ViewBinder<T>
{
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source)
  {
    View view;
    // Each description string names the target field, so ButterKnife can say which field was
    // missing if a required view is absent.
    view = finder.findRequiredView(source, R.id.mycourse_student_text, "field 'mycourseStudentText'");
    target.mycourseStudentText = finder.castView(view, R.id.mycourse_student_text, "field 'mycourseStudentText'");
    view = finder.findRequiredView(source, R.id.mycourse_student_PullToRefreshGridView, "field 'mPullToRefreshGridView'");
    target.mPullToRefreshGridView = finder.castView(view, R.id.mycourse_student_PullToRefreshGridView, "field 'mPullToRefreshGridView'");
  }

  @Override public void unbind(T target)
  {
    target.mycourseStudentText = null;
    target.mPullToRefreshGridView = null;
  }
}
