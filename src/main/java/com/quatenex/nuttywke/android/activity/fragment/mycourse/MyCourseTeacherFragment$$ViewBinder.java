/*
 * Attaches the views of an inflated layout to the fields of a MyCourseTeacherFragment, and later
 * detaches them. bind looks up each view by resource id through the Finder and casts it to the
 * field's declared type before storing it. The Finder also receives the field name, which it uses
 * in its error text. unbind sets the same fields back to null. bind must run before any code reads
 * these fields, and unbind only after the last such read.
 */
package com.quatenex.nuttywke.android.activity.fragment.mycourse;

import android.view.View;

import butterknife.ButterKnife;

import com.quatenex.nuttywke.R;

/**
 * Writes the fields directly, so those fields must stay non-private and this class must stay in
 * the fragment's package. Because of T, the same binder also serves subclasses of the fragment.
 */
public class MyCourseTeacherFragment$$ViewBinder<T extends com.quatenex.nuttywke.android.activity.fragment.mycourse.MyCourseTeacherFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local holds each looked-up view in turn. source is the root that the fragment's views
    // are searched under.
    View view;
    // Every lookup is required. A layout that lacks one of these ids makes bind fail at that
    // lookup with the quoted field name, rather than leaving a null field for later code to trip
    // over.
    view = finder.findRequiredView(source, R.id.no_net, "field 'noNetLayout'");
    // castView converts the view to the field's type. A view of another class is reported with the
    // same field description instead of a bare ClassCastException.
    target.noNetLayout = finder.castView(view, R.id.no_net, "field 'noNetLayout'");
    view = finder.findRequiredView(source, R.id.mycourse_teacher_radiogroup, "field 'mRadiogroup'");
    target.mRadiogroup = finder.castView(view, R.id.mycourse_teacher_radiogroup, "field 'mRadiogroup'");
    view = finder.findRequiredView(source, R.id.mycourse_teacher_radiobtn_local, "field 'radiobtnLocal'");
    target.radiobtnLocal = finder.castView(view, R.id.mycourse_teacher_radiobtn_local, "field 'radiobtnLocal'");
    view = finder.findRequiredView(source, R.id.mycourse_teacher_PullToRefreshScrollView, "field 'mPullToRefreshScrollView'");
    target.mPullToRefreshScrollView = finder.castView(view, R.id.mycourse_teacher_PullToRefreshScrollView, "field 'mPullToRefreshScrollView'");
    view = finder.findRequiredView(source, R.id.mycourse_teacher_RecyclerView, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.mycourse_teacher_RecyclerView, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.mycourse_teacher_no_course, "field 'noCourseLayout'");
    target.noCourseLayout = finder.castView(view, R.id.mycourse_teacher_no_course, "field 'noCourseLayout'");
    view = finder.findRequiredView(source, R.id.mycourse_teacher_player_layout, "field 'allPlayerLayout'");
    target.allPlayerLayout = finder.castView(view, R.id.mycourse_teacher_player_layout, "field 'allPlayerLayout'");
    view = finder.findRequiredView(source, R.id.no_mycourse, "field 'noMycourseLayout'");
    target.noMycourseLayout = finder.castView(view, R.id.no_mycourse, "field 'noMycourseLayout'");
    view = finder.findRequiredView(source, R.id.mycourse_play_informatioon_ScrollView, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.mycourse_play_informatioon_ScrollView, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.mycourse_play_informatioon, "field 'playInformationLayout'");
    target.playInformationLayout = finder.castView(view, R.id.mycourse_play_informatioon, "field 'playInformationLayout'");
    view = finder.findRequiredView(source, R.id.mycourse_play_local_informatioon, "field 'localInformationLayout'");
    target.localInformationLayout = finder.castView(view, R.id.mycourse_play_local_informatioon, "field 'localInformationLayout'");
    view = finder.findRequiredView(source, R.id.app_video_box, "field 'playerLayout'");
    target.playerLayout = finder.castView(view, R.id.app_video_box, "field 'playerLayout'");
    view = finder.findRequiredView(source, R.id.line_horizontal, "field 'lineHorizontal'");
    // The three divider lines (lineHorizontal, lineVertical, lineLocal), and line, are declared as
    // plain View, so they are stored without a cast.
    target.lineHorizontal = view;
    view = finder.findRequiredView(source, R.id.line_vertical, "field 'lineVertical'");
    target.lineVertical = view;
    view = finder.findRequiredView(source, R.id.mycourse_play_informatioon_layout, "field 'mInformatioonLayout'");
    target.mInformatioonLayout = finder.castView(view, R.id.mycourse_play_informatioon_layout, "field 'mInformatioonLayout'");
    view = finder.findRequiredView(source, R.id.mycourse_play_local_informatioon_line, "field 'lineLocal'");
    target.lineLocal = view;
    view = finder.findRequiredView(source, R.id.mycourse_play_informatioon_time, "field 'timeText'");
    target.timeText = finder.castView(view, R.id.mycourse_play_informatioon_time, "field 'timeText'");
    view = finder.findRequiredView(source, R.id.mycourse_play_informatioon_type, "field 'typeImageView'");
    target.typeImageView = finder.castView(view, R.id.mycourse_play_informatioon_type, "field 'typeImageView'");
    view = finder.findRequiredView(source, R.id.mycourse_play_informatioon_class, "field 'classText'");
    target.classText = finder.castView(view, R.id.mycourse_play_informatioon_class, "field 'classText'");
    view = finder.findRequiredView(source, R.id.mycourse_play_informatioon_description, "field 'descriptionText'");
    target.descriptionText = finder.castView(view, R.id.mycourse_play_informatioon_description, "field 'descriptionText'");
    view = finder.findRequiredView(source, R.id.mycourse_play_informatioon_deletebtn, "field 'deleteBtn'");
    target.deleteBtn = finder.castView(view, R.id.mycourse_play_informatioon_deletebtn, "field 'deleteBtn'");
    view = finder.findRequiredView(source, R.id.mycourse_play_informatioon_upload, "field 'uploadBtn'");
    target.uploadBtn = finder.castView(view, R.id.mycourse_play_informatioon_upload, "field 'uploadBtn'");
    view = finder.findRequiredView(source, R.id.mycourse_play_local_vedio_edit, "field 'vedioEditBtn'");
    target.vedioEditBtn = finder.castView(view, R.id.mycourse_play_local_vedio_edit, "field 'vedioEditBtn'");
    view = finder.findRequiredView(source, R.id.mycourse_play_local_informatioon_layout, "field 'mLocalInformatioonLayout'");
    target.mLocalInformatioonLayout = finder.castView(view, R.id.mycourse_play_local_informatioon_layout, "field 'mLocalInformatioonLayout'");
    view = finder.findRequiredView(source, R.id.mycourse_play_informatioon_layout_line, "field 'line'");
    target.line = view;
    view = finder.findRequiredView(source, R.id.mycourse_play_local_informatioon_time, "field 'timeLocalText'");
    target.timeLocalText = finder.castView(view, R.id.mycourse_play_local_informatioon_time, "field 'timeLocalText'");
    view = finder.findRequiredView(source, R.id.mycourse_play_local_informatioon_deletebtn, "field 'deleteLocalBtn'");
    target.deleteLocalBtn = finder.castView(view, R.id.mycourse_play_local_informatioon_deletebtn, "field 'deleteLocalBtn'");
    view = finder.findRequiredView(source, R.id.mycourse_play_local_informatioon_edit, "field 'editBtn'");
    target.editBtn = finder.castView(view, R.id.mycourse_play_local_informatioon_edit, "field 'editBtn'");
    view = finder.findRequiredView(source, R.id.mycourse_play_local_informatioon_edit_text, "field 'editTxt'");
    // editTxt and editText are different views with different ids, so renaming either one means
    // keeping its id string and field description in step.
    target.editTxt = finder.castView(view, R.id.mycourse_play_local_informatioon_edit_text, "field 'editTxt'");
    view = finder.findRequiredView(source, R.id.mycourse_play_local_informatioon_text, "field 'editText'");
    target.editText = finder.castView(view, R.id.mycourse_play_local_informatioon_text, "field 'editText'");
  }

  @Override
  public void unbind(T target) {
    target.noNetLayout = null;
    target.mRadiogroup = null;
    target.radiobtnLocal = null;
    target.mPullToRefreshScrollView = null;
    target.mRecyclerView = null;
    target.noCourseLayout = null;
    target.allPlayerLayout = null;
    target.noMycourseLayout = null;
    target.mScrollView = null;
    target.playInformationLayout = null;
    target.localInformationLayout = null;
    target.playerLayout = null;
    // Nulling the views stops the fragment from holding a detached view tree while the fragment
    // object itself lives on.
    target.lineHorizontal = null;
    target.lineVertical = null;
    target.mInformatioonLayout = null;
    target.lineLocal = null;
    target.timeText = null;
    target.typeImageView = null;
    target.classText = null;
    target.descriptionText = null;
    target.deleteBtn = null;
    target.uploadBtn = null;
    target.vedioEditBtn = null;
    target.mLocalInformatioonLayout = null;
    target.line = null;
    target.timeLocalText = null;
    target.deleteLocalBtn = null;
    target.editBtn = null;
    target.editTxt = null;
    target.editText = null;
  }
}
