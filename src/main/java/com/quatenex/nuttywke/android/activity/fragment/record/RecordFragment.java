/*
 * Record page with two entry points. Each one asks MainActivity to switch to another page by a tag
 * string: one to record over a picture, the other over a document.
 */
package com.quatenex.nuttywke.android.activity.fragment.record;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.fragment.BaseFragment;

/**
 * 录制页: 选择在图片上录制（选择图片）还是在文档上录制（选择文档）
 */
public class RecordFragment extends BaseFragment {

    /**
     * Tag string for this page, kept public so other code can name the page without repeating the
     * literal.
     */
    public static final String TAG = "RecordFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);

        view.findViewById(R.id.record_fragment_bitmap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target tags are plain string literals here, so they must match the tags that
                // MainActivity.showFragment recognizes.
                mMainActivity.showFragment("SelectBitmapFragment");
            }
        });
        view.findViewById(R.id.record_fragment_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.showFragment("SelectFileFragment");
            }
        });
        return view;
    }
}
