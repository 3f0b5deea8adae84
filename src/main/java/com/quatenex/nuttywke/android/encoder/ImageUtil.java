/*
 * Loads the native RecorderConvert library on first use and exposes two native routines that write
 * a Bitmap's pixels into a caller-supplied byte array as YUV 4:2:0.
 */
package com.quatenex.nuttywke.android.encoder;

import android.graphics.Bitmap;

/**
 * 图片操作工具类
 * 
 */
public class ImageUtil {

    static {
        System.loadLibrary("RecorderConvert");
    }

    /**
     * 把ARGB8888图片编码为YUV420SP
     * 
     * @param input
     * @param output
     * @param width
     * @param height
     */
    public native static void ConvertARGB8888ToYUV420SP(Bitmap input, byte[] output, int width,
            int height);

    public native static void ConvertARGB8888ToYUV420P(Bitmap input, byte[] output, int width,
            int height);

}
