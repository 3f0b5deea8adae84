package com.quatenex.nuttywke.android.customview.pulltoreflash.internal;

import android.view.View;

/**
 * 
 * 空视图接口
 *
 */
public interface EmptyViewMethodAccessor {

    /**
     * 调用 "setEmptyViewInternal"，只有在"onRestoreInstanceState"
     * 视图不再显示不应该显示。
     * @param emptyView - View to set as Empty View
     */
    public void setEmptyView(View emptyView);

    /**
     * 实际上设置'EmptyView'和Super的'setEmptyView'之间的区别。
     *价值在于，我们有前者
     * 非 @hide
     * @param emptyView - View to set as Empty View
     */
    public void setEmptyViewInternal(View emptyView);
}
