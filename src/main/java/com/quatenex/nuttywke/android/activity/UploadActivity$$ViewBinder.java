/*
 * Connects UploadActivity's view fields to its inflated layout for ButterKnife. bind looks up each
 * of twelve views by resource id in the source and casts it to the field's type. unbind sets the
 * same twelve fields back to null. The activity's calls to ButterKnife.bind and ButterKnife.unbind
 * reach these two methods, in that order.
 */
package com.quatenex.nuttywke.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

public class UploadActivity$$ViewBinder<T extends UploadActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field has a required lookup. If an id is missing from the source, the Finder throws with
   * the quoted field description, and castView throws if the view does not match the field's
   * declared type. So the layout must contain every id listed here, with views of the matching
   * types.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_net, "field 'noNetLayout'");
    target.noNetLayout = finder.castView(view, R.id.no_net, "field 'noNetLayout'");
    view = finder.findRequiredView(source, R.id.upload_layout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.upload_layout, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.upload_back, "field 'backBtn'");
    target.backBtn = finder.castView(view, R.id.upload_back, "field 'backBtn'");
    view = finder.findRequiredView(source, R.id.submit_btn, "field 'submitBtn'");
    target.submitBtn = finder.castView(view, R.id.submit_btn, "field 'submitBtn'");
    view = finder.findRequiredView(source, R.id.upload_btn, "field 'uploadBtn'");
    target.uploadBtn = finder.castView(view, R.id.upload_btn, "field 'uploadBtn'");
    view = finder.findRequiredView(source, R.id.upload_edittext_title, "field 'editTitle'");
    target.editTitle = finder.castView(view, R.id.upload_edittext_title, "field 'editTitle'");
    view = finder.findRequiredView(source, R.id.upload_edittext_introduction, "field 'editIntroduction'");
    target.editIntroduction = finder.castView(view, R.id.upload_edittext_introduction, "field 'editIntroduction'");
    view = finder.findRequiredView(source, R.id.upload_grade_text, "field 'gradeText'");
    target.gradeText = finder.castView(view, R.id.upload_grade_text, "field 'gradeText'");
    view = finder.findRequiredView(source, R.id.upload_grade, "field 'grade'");
    target.grade = finder.castView(view, R.id.upload_grade, "field 'grade'");
    view = finder.findRequiredView(source, R.id.upload_subject_text, "field 'subjectText'");
    target.subjectText = finder.castView(view, R.id.upload_subject_text, "field 'subjectText'");
    view = finder.findRequiredView(source, R.id.upload_subject, "field 'subject'");
    target.subject = finder.castView(view, R.id.upload_subject, "field 'subject'");
    view = finder.findRequiredView(source, R.id.upload_checkbox, "field 'checkbox'");
    target.checkbox = finder.castView(view, R.id.upload_checkbox, "field 'checkbox'");
  }

  /**
   * Drops the activity's references to its views without touching the views themselves. After this
   * every bound field is null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.noNetLayout = null;
    target.mLayout = null;
    target.backBtn = null;
    target.submitBtn = null;
    target.uploadBtn = null;
    target.editTitle = null;
    target.editIntroduction = null;
    target.gradeText = null;
    target.grade = null;
    target.subjectText = null;
    target.subject = null;
    target.checkbox = null;
  }
}
