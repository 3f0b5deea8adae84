/*
 * Writes a debug-level message through the app logger naming a deprecated attribute and the one to
 * use instead.
 */
package com.quatenex.nuttywke.android.customview.pulltoreflash.internal;

import com.quatenex.nuttywke.android.util.LogUtils;

public class Utils {
	
	static final String LOG_TAG = "PullToRefresh";
	
	public static void warnDeprecation(String deprecated, String replacement) {
		LogUtils.debug("PullToRefresh = You're using the deprecated " + deprecated + " attr, please switch over to " + replacement);

	}

}
