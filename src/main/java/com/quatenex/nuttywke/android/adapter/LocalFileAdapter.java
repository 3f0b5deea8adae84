/*
 * Lists files already saved on the device, each shown by a RecordFile in select mode with its name
 * as the title and a delete action. Deleting removes the entry from the list, deletes its file
 * under FILE_PATH if present and drops its record through FileResourceModel, in that order. Every
 * add or remove asks the owning SelectFileFragment to recheck whether the list is shown.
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
import com.quatenex.nuttywke.android.activity.fragment.record.RecordFile.SelectFileFragment;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.record.RecordFile;
import com.quatenex.nuttywke.android.entity.FileResource;
import com.quatenex.nuttywke.android.model.FileResourceModel;

import java.io.File;
import java.util.List;

public class LocalFileAdapter extends RecyclerView.Adapter<LocalFileAdapter.FileHolder> {

    private Context mContext;
    private SelectFileFragment selectFileFragment;
    private List<FileResource> mFileResources;

    public LocalFileAdapter(SelectFileFragment selectFileFragment,Context context, List<FileResource> fileResources) {
        this.selectFileFragment = selectFileFragment;
        this.mContext = context;
        this.mFileResources = fileResources;
    }

    @Override
    public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.recyclerview_item_record_selectfile, parent, false));
    }

    @Override
    public void onBindViewHolder(FileHolder holder, int position) {
        final FileResource fileResource = mFileResources.get(position);
        holder.fileTitle.setText(fileResource.getName());
        holder.recordFile.setFile(RecordFile.SELECT, fileResource, new RecordFile.DeleteClickListener() {
            @Override
            public void deleteClickListener(FileResource fileResource) {
                // The parameter shadows the bound resource, so the entry removed is the one the
                // view reports, found by its current position.
                removeData(mFileResources.indexOf(fileResource));

                File file = new File(StorageDirectory.FILE_PATH+fileResource.getId()+"."+fileResource.getType());
                if(file.exists()){
                    file.delete();
                }
                FileResourceModel.instance(mContext).removeFileResource(fileResource.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFileResources.size();
    }

    /**
     * RecyclerView添加Item项
     *
     * @param fileResource
     */
    public void addData(FileResource fileResource) {

        // Appends at the end, then asks the fragment to recheck whether the list should be shown.
        mFileResources.add(fileResource);
        notifyItemInserted(mFileResources.size() - 1);
        selectFileFragment.updateIsShowRecyclerview();
    }

    /**
     * RecyclerView删除Item项
     *
     * @param position
     */
    public void removeData(int position) {
        // The position must be within the list; visibility is rechecked only after the row is
        // removed.
        mFileResources.remove(position);
        notifyItemRemoved(position);
        selectFileFragment.updateIsShowRecyclerview();
    }

    class FileHolder extends RecyclerView.ViewHolder {
        private RecordFile recordFile;
        private TextView fileTitle;

        public FileHolder(View itemView) {
            super(itemView);
            // These cells scale a 280 by 220 design, unlike the 282 by 210 of the other lists,
            // e.g. 1280*280/1920 = 186 by 720*220/1080 = 146 pixels on a 1280 by 720 screen.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    NuttywkeApplication.screenWidth * 280 / 1920,
                    NuttywkeApplication.screenHeight * 220 / 1080));
            this.recordFile = (RecordFile) itemView.findViewById(R.id.recyclerview_recordselectfile);
            this.fileTitle = (TextView) itemView.findViewById(R.id.file_title);
        }
    }
}
