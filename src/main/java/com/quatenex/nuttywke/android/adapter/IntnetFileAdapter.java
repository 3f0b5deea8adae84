/*
 * Shows downloadable files as fixed-size cells, each a RecordFile in add mode with the file name
 * as its title. On every bind, FileResourceModel is asked whether a file with the same URL is
 * stored; if so, the resource is marked downloaded. Progress is shown only during a download, and
 * the view then refreshes its state.
 */
package com.quatenex.nuttywke.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.customview.record.RecordFile;
import com.quatenex.nuttywke.android.entity.FileResource;
import com.quatenex.nuttywke.android.model.FileResourceModel;

import java.util.List;

public class IntnetFileAdapter extends RecyclerView.Adapter<IntnetFileAdapter.FileHolder>{

    private Context mContext;
    private List<FileResource> mFileResources;

    public IntnetFileAdapter(Context context, List<FileResource> fileResources) {
        this.mContext = context;
        this.mFileResources = fileResources;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntnetFileAdapter.FileHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.recyclerview_item_record_selectfile, parent, false));
    }

    @Override
    public int getItemCount() {
        return mFileResources.size();
    }

    @Override
    public void onBindViewHolder(IntnetFileAdapter.FileHolder holder, int position) {
        final FileResource fileResource = mFileResources.get(position);
        // The status is only raised to downloaded here, never cleared, and the change stays on the
        // element in the caller's list.
        boolean isExist = FileResourceModel.instance(mContext).existFileResourceByUrl(
                fileResource.getUrl());
        if (isExist) {
            fileResource.setStatus(RecordFile.Status.DOWNLOADED);
        }
        holder.fileTitle.setText(fileResource.getName());
        holder.recordFile.setFile(RecordFile.ADD, fileResource, null);

        // updateViewStatus follows the status and progress updates so the view shows both.
        if (fileResource.getStatus() == RecordFile.Status.DOWNLOADING) {
            holder.recordFile.setProgress(fileResource.getProgress());
        }
        holder.recordFile.updateViewStatus();
    }

    class FileHolder extends RecyclerView.ViewHolder {
        private RecordFile recordFile;
        private TextView fileTitle;

        public FileHolder(View itemView) {
            super(itemView);
            // Same scaled 282 by 210 cell as the image list, e.g. 188 by 140 pixels on a 1280 by
            // 720 screen.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    NuttywkeApplication.screenWidth * 282 / 1920,
                    NuttywkeApplication.screenHeight * 210 / 1080));
            this.recordFile = (RecordFile) itemView.findViewById(R.id.recyclerview_recordselectfile);
            this.fileTitle = (TextView) itemView.findViewById(R.id.file_title);
        }
    }
}
