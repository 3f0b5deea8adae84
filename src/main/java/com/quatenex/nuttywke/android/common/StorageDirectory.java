/*
 * Builds the app's storage paths under its external files and cache directories, then creates
 * those directories on disk. Creating an instance computes every path from the given Context,
 * assigns the results to static fields, and then calls createFileDir. Until the first instance is
 * created, the public path fields stay null. Each later instance recomputes and overwrites them.
 * Every path ends in "/".
 */
package com.quatenex.nuttywke.android.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * <p>Description: 本地存储路径管理类<p>
 *
 */
public class StorageDirectory {
	
	// Apk更新
	private static String SDCARD;
	public static String UPDATE_APK_PATH;
	public static final String APK_NAME = "nuttywke-android.apk";
	
	// 录屏存储
	private static String SDCARD_RECORDER;
	public static String FILE_PATH;
	
	private static String PICTURES;
	private static String PICTURES_RECORDER;
	public static String IMAGE_PATH;
	
	private static String MOVIES;
	private static String MOVIES_RECORDER;
	public static String VEDIO_IMAGE_PATH;
	public static String VEDIO_PATH;
	
	private static String CACHE;
	private static String CACHE_RECORDER;
	public static String TEMP_PATH;
	public static String TEMP_IMAGE_PATH;

	public StorageDirectory(Context context) {
		
		SDCARD = context.getExternalFilesDir(null).getPath() + "/";
		// SDCARD already ends in "/", so each derived path is a plain concatenation that also ends
		// in "/", for example the root files directory followed by "nuttywkeAPK/".
		UPDATE_APK_PATH = SDCARD + "nuttywkeAPK" + "/";

		SDCARD_RECORDER = SDCARD + "recorder" + "/";
		FILE_PATH = SDCARD_RECORDER + "recorderFiles" + "/";
		
		PICTURES = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/";
		PICTURES_RECORDER = PICTURES + "recorder" + "/";
		IMAGE_PATH = PICTURES_RECORDER + "recorderImages" + "/";

		// VEDIO_IMAGE_PATH sits beside IMAGE_PATH in the pictures tree, not under MOVIES.
		VEDIO_IMAGE_PATH = PICTURES_RECORDER + "vedioPages" + "/";
		
		MOVIES = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath() + "/";
		MOVIES_RECORDER = MOVIES + "recorder" + "/";
		VEDIO_PATH = MOVIES_RECORDER + "vedios" + "/";


		CACHE = context.getExternalCacheDir().getPath() + "/";
		CACHE_RECORDER = CACHE + "recorder" + "/";
		TEMP_PATH = CACHE_RECORDER + "vedios" + "/";
		// TEMP_IMAGE_PATH nests inside TEMP_PATH, so both are in the external cache directory.
		TEMP_IMAGE_PATH = TEMP_PATH + "recorderPages" + "/";
		
		// 创建文件
		createFileDir();
		
	}
	
	/**
	 * mkdirs also creates any missing parent directories, so the order of these blocks does not
	 * matter; for example, FILE_PATH would be created even without the SDCARD_RECORDER block. The
	 * exists check skips directories already present.
	 */
	private void createFileDir() {

		File updateApk = new File(UPDATE_APK_PATH);
		if (!updateApk.exists()) {
			updateApk.mkdirs();
		}

		File sdcardRecorder = new File(SDCARD_RECORDER);
		if (!sdcardRecorder.exists()) {
			sdcardRecorder.mkdirs();
		}
		File filePath = new File(FILE_PATH);
		if(!filePath.exists()){
			filePath.mkdirs();
		}

		File pictures = new File(PICTURES_RECORDER);
		if (!pictures.exists()) {
			pictures.mkdirs();
		}
		File image = new File(IMAGE_PATH);
		if (!image.exists()) {
			image.mkdirs();
		}
		File vedioImage = new File(VEDIO_IMAGE_PATH);
		if (!vedioImage.exists()) {
			vedioImage.mkdirs();
		}

		File movies = new File(MOVIES_RECORDER);
		if (!movies.exists()) {
			movies.mkdirs();
		}
		File vedio = new File(VEDIO_PATH);
		if (!vedio.exists()) {
			vedio.mkdirs();
		}

		File cacheRecoder = new File(CACHE_RECORDER);
		if (!cacheRecoder.exists()) {
			cacheRecoder.mkdirs();
		}
		File tempPath = new File(TEMP_PATH);
		if (!tempPath.exists()) {
			tempPath.mkdirs();
		}
		File tempImagePath = new File(TEMP_IMAGE_PATH);
		if (!tempImagePath.exists()) {
			tempImagePath.mkdirs();
		}
	}

}
