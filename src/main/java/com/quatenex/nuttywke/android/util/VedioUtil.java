/*
 * Writes JPEG thumbnails for recorded or temporary MP4 videos and reads a video's duration from
 * its metadata. Both thumbnail methods build source and target paths from a StorageDirectory
 * folder plus the bare file name, so callers pass a name without extension.
 */
package com.quatenex.nuttywke.android.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.quatenex.littleapple.utils.Validators;
import com.quatenex.nuttywke.android.common.StorageDirectory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 视频的工具
 * 
 * 
 */
public class VedioUtil {

	/**
	 * 生成视频缩略图，以 JPEG 保存到 VEDIO_IMAGE_PATH
	 * 
	 * @param fileName
	 */
	public static void savePicture(String fileName) {
		try {
			Bitmap bitmap = ThumbnailUtils
					.createVideoThumbnail(StorageDirectory.VEDIO_PATH
							+ fileName + ".mp4",
							MediaStore.Images.Thumbnails.MINI_KIND);
			// A video that can't be read gives no thumbnail, and then no jpeg is written.
			if (bitmap == null) {
				return;
			}
			try (FileOutputStream fos = new FileOutputStream(
					StorageDirectory.VEDIO_IMAGE_PATH + fileName
							+ ".jpeg")) {
				// Quality 100 is the highest JPEG setting; try-with-resources closes the stream
				// even if compression throws.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
			// The bitmap is recycled only after a completed write; an IOException jumps past this
			// line.
			bitmap.recycle();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成临时视频的缩略图，以 JPEG 保存到 TEMP_IMAGE_PATH
	 * 
	 * @param fileName
	 */
	public static void savePictureTemp(String fileName) {
		try {
			Bitmap bitmap = ThumbnailUtils
					.createVideoThumbnail(StorageDirectory.TEMP_PATH
							+ fileName + ".mp4",
							MediaStore.Images.Thumbnails.MINI_KIND);
			// Same null check as savePicture; here any Exception, not just IOException, is caught
			// and printed.
			if (bitmap == null) {
				return;
			}
			try (FileOutputStream fos = new FileOutputStream(
					StorageDirectory.TEMP_IMAGE_PATH + fileName
							+ ".jpeg")) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			}
			bitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 获取视频时间
	 * @param filePath
	 * @return
	 */
	public static long getVediodDuration(String filePath)
    {
        long duration=0;
        // A path rejected by Validators.isEmpty returns 0 without opening a retriever.
        if(Validators.isEmpty(filePath))return duration;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        // The duration key yields milliseconds as a string, so the parsed value suits the TimeUtil
        // formatters.
        duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // The retriever is released before logging to free its resources; a failure there is only
        // printed.
        try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
        LogUtils.debug("VedioUtil.getVediodDuration = " + duration);
        return duration;
       
    }
}
