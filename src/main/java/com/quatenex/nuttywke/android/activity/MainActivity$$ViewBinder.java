/*
 * Connects MainActivity's annotated view fields to the views in its inflated layout, and
 * disconnects them again. bind looks up each id through the ButterKnife Finder, which fails when a
 * view is absent. It then casts the view to the field's declared type and assigns it. unbind sets
 * the same sixteen fields back to null. MainActivity calls ButterKnife.bind in onCreate and
 * ButterKnife.unbind in onDestroy, and those calls reach these two methods.
 */
package com.quatenex.nuttywke.android.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the activity being bound, and finder resolves each id against it. The quoted string
   * is used only to name the field in the error thrown when a lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The single view variable is reused: each findRequiredView result goes straight into the next
    // castView before it is overwritten.
    view = finder.findRequiredView(source, R.id.rb_shouye, "field 'mRbShouye'");
    target.mRbShouye = finder.castView(view, R.id.rb_shouye, "field 'mRbShouye'");
    view = finder.findRequiredView(source, R.id.rb_course, "field 'mRbCourse'");
    target.mRbCourse = finder.castView(view, R.id.rb_course, "field 'mRbCourse'");
    view = finder.findRequiredView(source, R.id.rb_my, "field 'mRbMy'");
    target.mRbMy = finder.castView(view, R.id.rb_my, "field 'mRbMy'");
    view = finder.findRequiredView(source, R.id.rb_record, "field 'mRbRecord'");
    target.mRbRecord = finder.castView(view, R.id.rb_record, "field 'mRbRecord'");
    view = finder.findRequiredView(source, R.id.rb_person, "field 'mRbPerson'");
    target.mRbPerson = finder.castView(view, R.id.rb_person, "field 'mRbPerson'");
    view = finder.findRequiredView(source, R.id.rb_shouye_text, "field 'mRbShouyeText'");
    target.mRbShouyeText = finder.castView(view, R.id.rb_shouye_text, "field 'mRbShouyeText'");
    view = finder.findRequiredView(source, R.id.rb_course_text, "field 'mRbCourseText'");
    target.mRbCourseText = finder.castView(view, R.id.rb_course_text, "field 'mRbCourseText'");
    view = finder.findRequiredView(source, R.id.rb_my_text, "field 'mRbMyText'");
    target.mRbMyText = finder.castView(view, R.id.rb_my_text, "field 'mRbMyText'");
    view = finder.findRequiredView(source, R.id.rb_record_text, "field 'mRbRecordText'");
    target.mRbRecordText = finder.castView(view, R.id.rb_record_text, "field 'mRbRecordText'");
    view = finder.findRequiredView(source, R.id.rb_person_text, "field 'mRbPersonText'");
    target.mRbPersonText = finder.castView(view, R.id.rb_person_text, "field 'mRbPersonText'");
    view = finder.findRequiredView(source, R.id.rg_qiehuan, "field 'mRgQiehuan'");
    target.mRgQiehuan = finder.castView(view, R.id.rg_qiehuan, "field 'mRgQiehuan'");
    // Field names here follow no single pattern (mBtn_clear, mAtSearch, title). Each assignment
    // addresses the MainActivity field directly, so renaming a field there means renaming it here
    // too.
    view = finder.findRequiredView(source, R.id.btn_clear, "field 'mBtn_clear'");
    target.mBtn_clear = finder.castView(view, R.id.btn_clear, "field 'mBtn_clear'");
    view = finder.findRequiredView(source, R.id.et_search, "field 'mAtSearch'");
    target.mAtSearch = finder.castView(view, R.id.et_search, "field 'mAtSearch'");
    view = finder.findRequiredView(source, R.id.ll_mainFragment, "field 'mLlMainFragment'");
    target.mLlMainFragment = finder.castView(view, R.id.ll_mainFragment, "field 'mLlMainFragment'");
    view = finder.findRequiredView(source, R.id.iv_logo, "field 'mIvLogo'");
    target.mIvLogo = finder.castView(view, R.id.iv_logo, "field 'mIvLogo'");
    // in_title is bound to the field title, a RelativeLayout. castView checks that the found view
    // has that type.
    view = finder.findRequiredView(source, R.id.in_title, "field 'title'");
    target.title = finder.castView(view, R.id.in_title, "field 'title'");
  }

  /**
   * Nulls every reference set in bind, so the activity holds no views after destruction. Any later
   * access to these fields sees null.
   */
  @Override public void unbind(T target) {
    target.mRbShouye = null;
    target.mRbCourse = null;
    target.mRbMy = null;
    target.mRbRecord = null;
    target.mRbPerson = null;
    target.mRbShouyeText = null;
    target.mRbCourseText = null;
    target.mRbMyText = null;
    target.mRbRecordText = null;
    target.mRbPersonText = null;
    target.mRgQiehuan = null;
    target.mBtn_clear = null;
    target.mAtSearch = null;
    target.mLlMainFragment = null;
    target.mIvLogo = null;
    target.title = null;
  }
}
