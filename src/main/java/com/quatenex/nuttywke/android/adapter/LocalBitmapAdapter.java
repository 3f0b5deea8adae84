/*
 * Lists images already saved on the device, each shown by a RecordBitmap in select mode with a
 * delete action. Deleting removes the entry from the list, deletes its file under IMAGE_PATH if
 * present and drops its record through BitmapResourceModel, in that order. Every add or remove
 * then asks the owning SelectBitmapFragment to recheck whether the list is shown, so the fragment
 * must be set before data changes.
 */
package com.quatenex.nuttywke.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.activity.fragment.record.RecordBitmap.SelectBitmapFragment;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.customview.record.RecordBitmap;
import com.quatenex.nuttywke.android.entity.BitmapResource;
import com.quatenex.nuttywke.android.model.BitmapResourceModel;

import java.io.File;
import java.util.List;

public class LocalBitmapAdapter extends RecyclerView.Adapter<LocalBitmapAdapter.BitmapHolder> {

    private Context mContext;
    private SelectBitmapFragment selectBitmapFragment;
    private List<BitmapResource> mBitmapResources;

    public LocalBitmapAdapter(SelectBitmapFragment selectBitmapFragment,Context context, List<BitmapResource> bitmapResources) {
        this.selectBitmapFragment=selectBitmapFragment;
        this.mContext = context;
        this.mBitmapResources = bitmapResources;
    }

    @Override
    public BitmapHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BitmapHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.recyclerview_item_record_selectbitmap, parent, false));
    }

    @Override
    public void onBindViewHolder(BitmapHolder holder, int position) {
        final BitmapResource bitmapResource = mBitmapResources.get(position);
        // The image is named by joining the resource id and type as id.type.
        holder.mRecordBitmap.setImageView(bitmapResource.getId() + "." + bitmapResource.getType());
        holder.mRecordBitmap.setBitmap(RecordBitmap.SELECT, bitmapResource, new RecordBitmap.DeleteClickListener() {
            @Override
            public void deleteClickListener(BitmapResource recordResource) {
                // The position is looked up when delete is pressed rather than taken from bind
                // time, because earlier removals shift the positions of later rows.
                removeData(mBitmapResources.indexOf(recordResource));
                File imageFile = new File(StorageDirectory.IMAGE_PATH+recordResource.getId()+"."+recordResource.getType());
                if(imageFile.exists()){
                    imageFile.delete();
                }
                BitmapResourceModel.instance(mContext).removeBitmapResource(recordResource.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBitmapResources.size();
    }

    /**
     * RecyclerView添加Item项
     *
     * @param bitmapResource
     */
    public void addData(BitmapResource bitmapResource) {
        // Appends at the end, then asks the fragment to recheck whether the list should be shown.
        mBitmapResources.add(bitmapResource);
        notifyItemInserted(mBitmapResources.size() - 1);
        selectBitmapFragment.updateIsShowRecyclerview();
    }

    /**
     * RecyclerView删除Item项
     *
     * @param position
     */
    public void removeData(int position) {
        // The position must be within the list; the fragment is asked to recheck visibility after
        // the row is gone.
        mBitmapResources.remove(position);
        notifyItemRemoved(position);
        selectBitmapFragment.updateIsShowRecyclerview();
    }

    class BitmapHolder extends RecyclerView.ViewHolder {
        private RecordBitmap mRecordBitmap;

        public BitmapHolder(View itemView) {
            super(itemView);
            // Cells scale a 282 by 210 design from 1920 by 1080, e.g. 188 by 140 pixels on a 1280
            // by 720 screen.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    NuttywkeApplication.screenWidth * 282 / 1920,
                    NuttywkeApplication.screenHeight * 210 / 1080));
            this.mRecordBitmap = (RecordBitmap) itemView.findViewById(R.id.recyclerview_recordselectbitmap);
        }
    }
}
