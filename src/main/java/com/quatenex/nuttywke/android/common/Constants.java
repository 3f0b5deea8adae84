/*
 * Holds app-wide values as static fields: string flags, log tags, recording time bounds, the
 * database name and version, and the codes used when opening a screen and matching its result.
 */
package com.quatenex.nuttywke.android.common;

import android.app.Activity;

/**
 * 统一管理常量
 *
 */
public class Constants {

	public final static String TRUE = "true";
	public final static String FALSE = "false";
	public final static String OK = "1";
	public final static String ZERO = "0";
	public final static int oneS = 1020;

	public static final String TAG = "Nuttywke";
	public static final String TAG_SERVICE = "nuttywke.service";
	
	/**
	 * Computed as 1000 * 60 = 60000.
	 */
	public static final int RECORD_MAX_TIME = 1000 * 60;

	/**
	 * The int division 1000 / 2 gives 500, which is then widened to long, while RECORD_MAX_TIME
	 * stays an int.
	 */
	public static final long RECORD_MIN_TIME = 1000 / 2;

	public static final String DATABASE_NAME = "nuttywke";
	public static final int DATABASE_VERSION = 1;

	// 定义一个客户端的请求码，在打开界面时传递过去，新界面执行完成后会回调去请求码相匹配的响应码
	public static int REQUEST_CODE = 0;
	/**
	 * Not final, so any class can reassign these.
	 */
	public static int RESULT_CODE = Activity.RESULT_OK;
	public static int RESULT_CODE_2 = -2;
	public static int RESULT_CODE_3 = -3;
}
