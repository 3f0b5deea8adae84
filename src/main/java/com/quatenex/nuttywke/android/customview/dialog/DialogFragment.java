/*
 * Static helper that builds a SimpleDialogFragment, hands it the title, body text, button label
 * and listener, then shows it through the given FragmentManager under one fixed tag.
 */
package com.quatenex.nuttywke.android.customview.dialog;

import android.app.FragmentManager;

import com.quatenex.nuttywke.android.activity.fragment.dialog.SimpleDialogFragment;

/**
 * 对话框Fragment
 */
public class DialogFragment {

    private static final String TAG = "DialogFragment";
    //显示对话框方法
    public static void showDialogFragment(FragmentManager fragmentManager, String title, String main, String
            button, SimpleDialogFragment.SimpleDialogListener simpleDialogListener) {
        SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
        simpleDialogFragment.setMyDialogListener(title, main, button, simpleDialogListener);
        simpleDialogFragment.show(fragmentManager, TAG);
    }
}
