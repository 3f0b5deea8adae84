package com.quatenex.nuttywke.android.adapter.drag;

/**
 * <p>Description: 接口 <p>
 *
 */
public interface ItemTouchHelperAdapter {
	
	// 移动条目
	void onItemMove(int fromPosition, int toPosition);
	
}
