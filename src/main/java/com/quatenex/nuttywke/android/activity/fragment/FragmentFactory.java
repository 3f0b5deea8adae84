/*
 * Turns a tag string into a new fragment instance, so callers such as a host activity's
 * showFragment can pick a screen by name. Each call builds a fresh object, and nothing is cached,
 * so two calls with the same tag give two separate fragments.
 */
package com.quatenex.nuttywke.android.activity.fragment;

import com.quatenex.nuttywke.android.activity.fragment.course.CourseFragment;
import com.quatenex.nuttywke.android.activity.fragment.house.MainFragment;
import com.quatenex.nuttywke.android.activity.fragment.mycourse.MyCourseStudentFragment;
import com.quatenex.nuttywke.android.activity.fragment.mycourse.MyCourseTeacherFragment;
import com.quatenex.nuttywke.android.activity.fragment.record.RecordBitmap.AddBitmapFragment;
import com.quatenex.nuttywke.android.activity.fragment.record.RecordBitmap.SelectBitmapFragment;
import com.quatenex.nuttywke.android.activity.fragment.record.RecordFile.AddFileFragment;
import com.quatenex.nuttywke.android.activity.fragment.record.RecordFile.SelectFileFragment;
import com.quatenex.nuttywke.android.activity.fragment.record.RecordFragment;
import com.quatenex.nuttywke.android.activity.fragment.user.UserCenterFragment;

public class FragmentFactory {

    /**
     * The tag must match a case label exactly, with the same case and no spaces. Any other string
     * returns null, and a null tag throws NullPointerException because Java switches on strings
     * call hashCode.
     */
    public static BaseFragment getFragmentClass(String tag){
        BaseFragment fragment = null;
        switch (tag) {
            case "MainFragment":
                fragment = new MainFragment();
                break;
            case "CourseFragment":
                fragment = new CourseFragment();
                break;
            case "MyCourseStudentFragment":
                fragment = new MyCourseStudentFragment();
                break;
            case "MyCourseTeacherFragment":
                fragment = new MyCourseTeacherFragment();
                break;
            case "RecordFragment":
                fragment = new RecordFragment();
                break;
            case "SelectBitmapFragment":
                fragment = new SelectBitmapFragment();
                break;
            case "AddBitmapFragment":
                fragment = new AddBitmapFragment();
                break;
            case "SelectFileFragment":
                fragment = new SelectFileFragment();
                break;
            case "AddFileFragment":
                fragment = new AddFileFragment();
                break;
            case "UserCenterFragment":
                fragment = new UserCenterFragment();
                break;
            // LoginFragment and NetFragment are in this same package, so unlike the other cases
            // they need no import.
            case "LoginFragment":
                fragment = new LoginFragment();
                break;
            case "NetFragment":
                fragment = new NetFragment();
                break;

        }
        // Null here means the tag matched no case, so callers must check the result before they
        // use it.
        return fragment;
    }

}
