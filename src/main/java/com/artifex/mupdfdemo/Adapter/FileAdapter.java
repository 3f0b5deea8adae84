/*
 * Shows a list of File objects as one text row each, with a trailing slash after directory names
 * and a highlight color on one chosen position. The caller swaps in the list and the highlighted
 * position through setters, and getView builds or reuses a row for each position on demand.
 */
package com.artifex.mupdfdemo.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quatenex.nuttywke.R;

import java.io.File;
import java.util.List;

/**
 * 文件列表适配器: 每行一个文件或目录（目录名后加 "/"），选中的行高亮
 */
public class FileAdapter extends BaseAdapter {

	private Context mContext;
	private List<File> mFiles;
	/**
	 * 高亮的行，-1 表示没有
	 */
	private int selectedPosition = -1;

	/**
	 * @param files 可以为 null（列表还没有查出来）
	 */
	public FileAdapter(Context context, List<File> files) {
		this.mContext = context;
		this.mFiles = files;
	}

	public List<File> getFiles() {
		return mFiles;
	}

	/**
	 * Neither setter refreshes the list, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void setFiles(List<File> files) {
		this.mFiles = files;
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before the files are
		// loaded.
		return mFiles == null ? 0 : mFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return mFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout's root must be a TextView, because a recycled convertView is cast
		// straight to one.
		TextView nameView = (TextView) convertView;
		if (nameView == null) {
			nameView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.mupdf_file_item, parent, false);
		}
		File file = mFiles.get(position);
		nameView.setText(file.isDirectory() ? file.getName() + "/" : file.getName());
		// Every row's background is set, not just the selected one, so a recycled view never keeps
		// an old highlight.
		nameView.setBackgroundColor(position == selectedPosition
				? mContext.getResources().getColor(R.color.media_selected) : Color.TRANSPARENT);
		return nameView;
	}
}
