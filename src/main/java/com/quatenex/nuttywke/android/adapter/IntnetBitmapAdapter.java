/*
 * Shows downloadable images as fixed-size cells, each drawn by a RecordBitmap in add mode with no
 * delete action. On every bind, BitmapResourceModel is asked whether an image with the same URL is
 * already stored; if so, the resource is marked downloaded before the view refreshes its state.
 * The adapter never adds or removes entries in the caller's list, but the status it sets stays on
 * the list's elements.
 */
package com.quatenex.nuttywke.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quatenex.littleapple.utils.Validators;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.customview.record.RecordBitmap;
import com.quatenex.nuttywke.android.entity.BitmapResource;
import com.quatenex.nuttywke.android.model.BitmapResourceModel;

import java.util.List;

public class IntnetBitmapAdapter extends RecyclerView.Adapter<IntnetBitmapAdapter.BitmapHolder>{

    private Context mContext;
    private List<BitmapResource> mBitmapResources;

    public IntnetBitmapAdapter(Context context, List<BitmapResource> bitmapResources) {
        this.mContext = context;
        this.mBitmapResources = bitmapResources;
    }

    @Override
    public IntnetBitmapAdapter.BitmapHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IntnetBitmapAdapter.BitmapHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.recyclerview_item_record_selectbitmap, parent, false));
    }

    @Override
    public int getItemCount() {
        return mBitmapResources.size();
    }

    @Override
    public void onBindViewHolder(final IntnetBitmapAdapter.BitmapHolder holder, int position) {
        final BitmapResource bitmapResource = mBitmapResources.get(position);
        // A non-empty result means a stored copy exists; the status is only raised to downloaded
        // here, never cleared.
        List<BitmapResource> resources = BitmapResourceModel.instance(mContext).existBitmapResourceByUrl(
                bitmapResource.getUrl());
        if (resources.size() > 0) {
            bitmapResource.setStatus(RecordBitmap.Status.DOWNLOADED);
        }
        holder.mRecordBitmap.setBitmap(RecordBitmap.ADD, bitmapResource, null);
        // The tag records which path a recycled view already shows, so the image reloads only when
        // the path changes. An empty path, or the literal text null, shows the default picture and
        // clears the tag.
        if (holder.mRecordBitmap.getTag() == null
                || !holder.mRecordBitmap.getTag().equals(bitmapResource.getPath())) {
            if (Validators.isEmpty(bitmapResource.getPath()) || "null".equals(bitmapResource.getPath())) {
                holder.mRecordBitmap.setImageView(R.drawable.img_default_kclb);
                holder.mRecordBitmap.setTag(null);
            } else {
                holder.mRecordBitmap.setImageViewByURL(bitmapResource.getPath());
                holder.mRecordBitmap.setTag(bitmapResource.getPath());
            }
        }

        // Progress is pushed only while downloading, and updateViewStatus runs last so it reflects
        // the status and progress set above.
        if (bitmapResource.getStatus() == RecordBitmap.Status.DOWNLOADING) {
            holder.mRecordBitmap.setProgress(bitmapResource.getProgress());
        }
        holder.mRecordBitmap.updateViewStatus();
    }

    class BitmapHolder extends RecyclerView.ViewHolder {
        private RecordBitmap mRecordBitmap;

        public BitmapHolder(View itemView) {
            super(itemView);
            // Cells scale a 282 by 210 design from 1920 by 1080, e.g. 1280*282/1920 = 188 by
            // 720*210/1080 = 140 pixels on a 1280 by 720 screen.
            itemView.setLayoutParams(new ViewGroup.LayoutParams(
                    NuttywkeApplication.screenWidth * 282 / 1920,
                    NuttywkeApplication.screenHeight * 210 / 1080));
            this.mRecordBitmap = (RecordBitmap) itemView.findViewById(R.id.recyclerview_recordselectbitmap);
        }
    }
}
