package com.quatenex.nuttywke.android.util;

import android.content.Context;

/**
 * 屏幕密度工具
 */
public class DensityUtil {

    /**
     * 根据屏幕密度把dp转换成px（四舍五入）
     *
     * @param context 上下文
     * @param dpValue dp值
     * @return px值
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
