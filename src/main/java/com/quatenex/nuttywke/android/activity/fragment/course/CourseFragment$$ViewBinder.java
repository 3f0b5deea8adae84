/*
 * Fills the course fragment's seven view fields from a view hierarchy and later clears them. bind
 * looks up each required id through the Finder and casts the view to the field's type. unbind
 * nulls the same seven fields so the fragment stops holding the views, so the two methods must
 * change together when a bound field is added or removed.
 */
package com.quatenex.nuttywke.android.activity.fragment.course;

import android.view.View;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

/**
 * Auto-generated file. Do not modify.
 */
public class CourseFragment$$ViewBinder<T extends com.quatenex.nuttywke.android.activity.fragment.course.CourseFragment>
    implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each pair first finds the required view and then casts it. The quoted text names the field
    // in the error raised when the view is missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.rg_grade_text, "field 'mRgGradeText'");
    target.mRgGradeText = finder.castView(view, R.id.rg_grade_text, "field 'mRgGradeText'");
    view = finder.findRequiredView(source, R.id.rg_subject_text, "field 'mRgSubjectText'");
    target.mRgSubjectText = finder.castView(view, R.id.rg_subject_text, "field 'mRgSubjectText'");
    view = finder.findRequiredView(source, R.id.rg_order_text, "field 'mRgOrderText'");
    target.mRgOrderText = finder.castView(view, R.id.rg_order_text, "field 'mRgOrderText'");
    view = finder.findRequiredView(source, R.id.rg_grade, "field 'mRgGrade'");
    target.mRgGrade = finder.castView(view, R.id.rg_grade, "field 'mRgGrade'");
    view = finder.findRequiredView(source, R.id.rg_subject, "field 'mRgSubject'");
    target.mRgSubject = finder.castView(view, R.id.rg_subject, "field 'mRgSubject'");
    // The layout id rg_paixu feeds the field mRgOrder, so renaming either side means editing this
    // line and the @Bind annotation together.
    view = finder.findRequiredView(source, R.id.rg_paixu, "field 'mRgOrder'");
    target.mRgOrder = finder.castView(view, R.id.rg_paixu, "field 'mRgOrder'");
    view = finder.findRequiredView(source, R.id.gv_course, "field 'mGvCourse'");
    target.mGvCourse = finder.castView(view, R.id.gv_course, "field 'mGvCourse'");
  }

  @Override
  public void unbind(T target) {
    target.mRgGradeText = null;
    target.mRgSubjectText = null;
    target.mRgOrderText = null;
    target.mRgGrade = null;
    target.mRgSubject = null;
    target.mRgOrder = null;
    target.mGvCourse = null;
  }
}
