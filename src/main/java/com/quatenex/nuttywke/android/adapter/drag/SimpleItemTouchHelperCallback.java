/*
 * Drag-to-reorder rules for a horizontal RecyclerView: only left and right drags are allowed,
 * swiping is off, and each step of a drag reports the source and target positions to the adapter's
 * onItemMove.
 */
package com.quatenex.nuttywke.android.adapter.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * <p>Description: 拖拽排序的回调: 水平拖动交换条目，不支持滑动删除 <p>
 *
 * 长按开始拖拽由适配器自己通过 OnStartDragListener 调用 ItemTouchHelper.startDrag，
 * 所以这里关闭 ItemTouchHelper 自带的长按拖拽（否则一次长按会开始两次）。
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

	/**
	 * Receives the source and target adapter positions on every drag step and decides itself
	 * whether to swap them.
	 */
	private final ItemTouchHelperAdapter mAdapter;

	public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
		mAdapter = adapter;
	}

	@Override
	public boolean isLongPressDragEnabled() {
		return false;
	}

	@Override
	public boolean isItemViewSwipeEnabled() {
		return false;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// 水平列表: 左右拖动，无滑动
		int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
		// Swipe flags of 0 allow no swipe direction, so onSwiped is never reached and is left
		// empty.
		return makeMovementFlags(dragFlags, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
			RecyclerView.ViewHolder target) {
		// 适配器自己判断哪些条目可以交换
		mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
		// Returning true reports the move to ItemTouchHelper as done.
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}
}
