package com.quatenex.nuttywke.android.util;

import java.util.List;

/**
 * 列表工具
 */
public class ListUtils {

    /**
     * 获取列表长度，列表为null时返回0
     *
     * @param sourceList 列表
     * @return 列表长度
     */
    public static <V> int getSize(List<V> sourceList) {
        return sourceList == null ? 0 : sourceList.size();
    }
}
