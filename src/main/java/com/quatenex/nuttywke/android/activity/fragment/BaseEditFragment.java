/*
 * Base for fragments shown inside VedioEditActivity. It keeps the host activity, cast from the
 * attach context, and a LocalVedioResource that callers set. durationChanged and vedioStartPlay do
 * nothing here, so subclasses override only the ones they need.
 */
package com.quatenex.nuttywke.android.activity.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.quatenex.nuttywke.android.activity.VedioEditActivity;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;

public class BaseEditFragment extends Fragment {
    protected LocalVedioResource mLocalVedioResource;
    protected VedioEditActivity mVedioEditActivity;

    public BaseEditFragment() {
        super();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to any activity other than
        // VedioEditActivity.
        mVedioEditActivity = (VedioEditActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fallback for when onAttach(Context) left the field null: it casts the activity the
        // fragment is currently attached to.
        if (mVedioEditActivity == null) mVedioEditActivity = (VedioEditActivity)getActivity();
    }

    public LocalVedioResource getLocalVedioResource() {
        return mLocalVedioResource;
    }

    public void setLocalVedioResource(LocalVedioResource localVedioResource) {
        mLocalVedioResource = localVedioResource;
    }

    public void durationChanged() {
    }

    public void vedioStartPlay() {
    }
}
