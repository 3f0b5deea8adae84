package com.quatenex.nuttywke.android.adapter.drag;

import android.support.v7.widget.RecyclerView;

/**
 * <p>Description: 条目开始拖拽的监听接口 <p>
 *
 */
@SuppressWarnings("unused")
public interface OnStartDragListener {

	/**
	 * 条目开始拖拽
	 * @param viewHolder
	 */
	void onStartDrag(RecyclerView.ViewHolder viewHolder);
	
}
