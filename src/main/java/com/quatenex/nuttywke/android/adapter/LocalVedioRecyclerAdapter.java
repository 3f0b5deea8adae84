/*
 * Shows locally recorded videos as RecyclerView tiles, each with a Glide thumbnail from the video
 * image directory and its record time as the title. Each tile is sized from the screen width, the
 * highlight overlay is hidden, and a tap hands that item to the optional click listener.
 */
package com.quatenex.nuttywke.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quatenex.nuttywke.R;
import com.quatenex.nuttywke.android.NuttywkeApplication;
import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;

import java.util.List;

public class LocalVedioRecyclerAdapter extends
		RecyclerView.Adapter<LocalVedioRecyclerAdapter.MyCourseHolder> {
	private List<LocalVedioResource> mLocalVedioResources;
	private Context mContext;
	/**
	 * Optional; taps are ignored while it is null.
	 */
	private OnItemClickRecyclerViewListener mOnItemClickRecyclerViewListener;

	public void setOnItemClickRecyclerViewListener(
			OnItemClickRecyclerViewListener mOnItemClickRecyclerViewListener)
	{
		this.mOnItemClickRecyclerViewListener = mOnItemClickRecyclerViewListener;
	}

	public LocalVedioRecyclerAdapter(Context mContext,
									 List<LocalVedioResource> localVedioResources)
	{
		this.mContext = mContext;
		this.mLocalVedioResources = localVedioResources;
	}

	@Override
	public MyCourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated with attachToRoot false so the RecyclerView attaches the view itself.
		return new MyCourseHolder(LayoutInflater.from(mContext).inflate(
				R.layout.gridview_item_mycourse, parent, false));
	}

	@Override
	public void onBindViewHolder(MyCourseHolder holder, final int position) {
		final LocalVedioResource localVedioResource = mLocalVedioResources.get(position);
		if (localVedioResource != null) {
			// The stored picture path is appended directly to VEDIO_IMAGE_PATH to form the file
			// Glide loads.
			String picturePath=StorageDirectory.VEDIO_IMAGE_PATH+localVedioResource.getPicturePath();
			ImageView iv_face = holder.iv_course;
			ImageView select = holder.select;
			TextView tv_title = holder.tv_title;
			// The cast requires the adapter's context to be an Activity; the default image shows
			// while loading and after a failed load.
			Glide.with((Activity) mContext).load(picturePath)
					.diskCacheStrategy(DiskCacheStrategy.SOURCE)
					.error(R.drawable.img_default_kclb)
					.placeholder(R.drawable.img_default_kclb).into(iv_face);
			tv_title.setText(localVedioResource.getRecordTime());
			select.setVisibility(View.GONE);
		}

		// A null entry still gets a listener, so a tap passes whatever the list holds at the bound
		// position, which may be null.
		holder.itemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnItemClickRecyclerViewListener != null) {
					mOnItemClickRecyclerViewListener.OnItemClickListener(mLocalVedioResources.get(position));
				}
			}
		});

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return mLocalVedioResources == null ? 0 : mLocalVedioResources.size();
	}

	class MyCourseHolder extends RecyclerView.ViewHolder {
		View itemView;
		ImageView iv_course;
		ImageView select;
		TextView tv_title;

		public MyCourseHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			// Integer math sizes the tile at 310 by 240 units of a 1920-wide screen, e.g.
			// 1280*310/1920 = 206 by 1280*240/1920 = 160 pixels on a 1280-wide screen.
			this.itemView.setLayoutParams(new AbsListView.LayoutParams(
					NuttywkeApplication.screenWidth * 310 / 1920,
					NuttywkeApplication.screenWidth * 240 / 1920));
			iv_course = (ImageView) itemView.findViewById(R.id.iv_mycourse);
			select = (ImageView) itemView
					.findViewById(R.id.iv_mycourse_select_background);
			tv_title = (TextView) itemView.findViewById(R.id.tv_title);
		}

	}

	public static interface OnItemClickRecyclerViewListener {
		void OnItemClickListener(LocalVedioResource localVedioResource);
	}


}
