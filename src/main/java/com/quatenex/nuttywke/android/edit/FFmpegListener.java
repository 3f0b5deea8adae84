/*
 * Logs each FFmpeg execution callback (start, progress, success, failure) with a shared tag
 * through LogUtils and does nothing else. onFinish takes any number of LocalVedioResource values,
 * carries no @Override, and also only logs.
 */
package com.quatenex.nuttywke.android.edit;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.util.LogUtils;

public class FFmpegListener extends ExecuteBinaryResponseHandler {
    private static final String TAG = "FFmpegListener : ";
	@Override
	public void onSuccess(String message) {
        LogUtils.debug(TAG + "onSuccess = " + message);
	}
	
	@Override
	public void onProgress(String message) {
        LogUtils.debug(TAG + "onProgress = " + message);
	}
	
	@Override
	public void onFailure(String message) {
        LogUtils.debug(TAG + "onFailure = " + message);
	}
	
	@Override
	public void onStart() {
        LogUtils.debug(TAG + "onStart ");
	}
	
	public void onFinish(LocalVedioResource... vedioResource) {
        LogUtils.debug(TAG + "onFinish ");
	}
}
