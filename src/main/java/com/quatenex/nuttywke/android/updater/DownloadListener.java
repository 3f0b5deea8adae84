package com.quatenex.nuttywke.android.updater;

/**
 * 抽象apk下载
 */
public interface DownloadListener {
	/**
	 * 准备开始下载
	 */
	public void downloadStart();
	/**
	 * 下载进度
	 */
	public void downloadProgress(int size);
	/**
	 * 下载异常
	 * @param ex
	 * @param statusText
	 */
	public void downloadError(Throwable ex, String statusText);
	/**
	 * 下载完成
	 * @param filePath
	 */
	public void downloadFinish(String filePath);
	/**
	 * 用户停止下载
	 * @param filePath
	 */
	public void downloadStop(String filePath);
}
