/*
 * Shows the locally stored file resources in a five-column grid and lets the user open one checked
 * PDF for recording. On each resume or unhide it refills one shared list from FileResourceModel,
 * switches between the empty layout and the grid, and attaches a new LocalFileAdapter over that
 * list. The record button scans the items' check flags through getSelectPosition, which accepts
 * exactly one checked item. A PDF starts RecordPDFActivity with the item as an extra, and any
 * other type only shows its type string as a toast. The back, title-bar and "more" buttons switch
 * fragments by name through the host activity.
 */
package com.quatenex.nuttywke.android.activity.fragment.record.RecordFile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.activity.RecordPDFActivity;
import com.quatenex.nuttywke.android.activity.fragment.BaseFragment;
import com.quatenex.nuttywke.android.adapter.LocalFileAdapter;
import com.quatenex.nuttywke.android.customview.RecordGridItemDecoration;
import com.quatenex.nuttywke.android.entity.FileResource;
import com.quatenex.nuttywke.android.model.FileResourceModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择文件
 */
public class SelectFileFragment extends BaseFragment {
    public static final String TAG = "SelectFileFragment";
    /**
     * Created once in onCreate and never reassigned. Every adapter built here receives this same
     * object, so reloads refill it in place with clear and addAll.
     */
    private List<FileResource> mFileResources;
    private LocalFileAdapter mLocalFileAdapter;
    private FileResourceModel mFileResourceModel;
    @Bind(R.id.recyclerview_record_empty)
    RelativeLayout mEmptyLayout;
    @Bind(R.id.recyclerview_record)
    RecyclerView mRecyclerView;
    @Bind(R.id.record_back)
    ImageButton BackBtn;
    @Bind(R.id.record_title)
    TextView title;
    @Bind(R.id.record_more)
    TextView moreBtn;
    @Bind(R.id.record)
    TextView recordBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, which hands it to the first adapter.
        mFileResources = new ArrayList<FileResource>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_selectfile, container, false);
        ButterKnife.bind(this, view);

        initTitleView();

        mRecyclerView.setLayoutManager(new GridLayoutManager(mMainActivity, 5));
        // This first adapter wraps a list that is still empty. onResume loads the data and swaps
        // in a new adapter.
        mLocalFileAdapter = new LocalFileAdapter(this,mMainActivity, mFileResources);
        mRecyclerView.setAdapter(mLocalFileAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addItemDecoration(new RecordGridItemDecoration(mMainActivity));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mFileResourceModel = FileResourceModel.instance(mMainActivity);
        mFileResources.clear();
        mFileResources.addAll(mFileResourceModel.getAllFileResource());
        // Runs before the new adapter below is created, so it asks the previous adapter for its
        // count. That adapter was built over this same list.
        updateIsShowRecyclerview();
        mLocalFileAdapter = new LocalFileAdapter(this,mMainActivity, mFileResources);
        mRecyclerView.setAdapter(mLocalFileAdapter);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not call onResume, so the reload from onResume is
        // repeated here for the visible case.
        if (!hidden) {
            mFileResourceModel = FileResourceModel.instance(mMainActivity);
            mFileResources.clear();
            mFileResources.addAll(mFileResourceModel.getAllFileResource());
            updateIsShowRecyclerview();
            mLocalFileAdapter = new LocalFileAdapter(this,mMainActivity, mFileResources);
            mRecyclerView.setAdapter(mLocalFileAdapter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public boolean onBackPressed() {
        // Handles the back key like the title bar's back button.
        mMainActivity.showFragment("RecordFragment");
        return true;
    }

    private void initTitleView() {
        BackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.showFragment("RecordFragment");
            }
        });

        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainActivity.showFragment("AddFileFragment");
            }
        });

        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means either no item or several items are checked. getSelectPosition has
                // already shown the matching toast, so nothing else is done.
                int position = getSelectPosition();
                if(position != -1) {
                    FileResource fileResource = mFileResources.get(position);
                    String type = fileResource.getType();
                    // Calling equals on the literal keeps a null type from throwing. A null type
                    // falls to the toast branch.
                    if ("pdf".equals(type)) {
                        Intent intent = new Intent(mMainActivity, RecordPDFActivity.class);
                        // The whole FileResource object travels in the intent, which putExtra only
                        // accepts for a Serializable or Parcelable type.
                        intent.putExtra("FileResource",fileResource);
                        startActivity(intent);
                    }else {
                        ToastUtils.displayTextShort(mMainActivity, type);
                    }
                }
            }
        });

    }

    /**
     * Decides visibility from the adapter's item count. GONE also removes the hidden view from
     * layout. With zero items, only the empty layout shows.
     */
    public void updateIsShowRecyclerview() {
        if (mLocalFileAdapter.getItemCount() == 0) {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else {
            mEmptyLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the index of the single checked item, or -1. Example: with items 1 and 3 checked,
     * i=1 sets selectPosition to 1, then i=3 finds it already set, shows the "only one file" toast
     * and returns -1 at once. With nothing checked, the loop ends at -1 and the "please select a
     * file" toast follows.
     */
    private int getSelectPosition() {
        int selectPosition = -1;

        for (int i = 0; i < mFileResources.size(); i ++) {
            FileResource file = mFileResources.get(i);
            if (file.isCheck()) {
                if (selectPosition != -1) {
                    ToastUtils.displayTextShort(mMainActivity,"只能选择一个文件进行录制。");
                    return -1;
                }else {
                    selectPosition = i;
                }
            }
        }

        if (selectPosition == -1) {
            ToastUtils.displayTextShort(mMainActivity,"请选择一个文件进行录制。");
        }

        return selectPosition;

    }
}
