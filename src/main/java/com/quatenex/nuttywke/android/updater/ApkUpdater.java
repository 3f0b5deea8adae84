/*
 * Runs an in-app upgrade across two threads. update shows a prompt, and the OK choice creates an
 * ApkDownload that shows a progress dialog and starts a worker thread. The worker streams the file
 * to disk and posts each progress, error and finish event to the main thread through a Handler.
 * ApkDownload is both that worker and the listener driving the dialog, and it passes each event on
 * to the caller's optional DownloadListener. The volatile cancelled flag is the only state the two
 * threads share. A finished download opens the system installer.
 */
package com.quatenex.nuttywke.android.updater;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quatenex.littleapple.utils.ToastUtils;
import com.quatenex.nuttywke.android.util.FileUtil;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Apk 升级: 提示框 → 下载（进度框，可取消）→ 打开安装界面
 */
public class ApkUpdater {

	/**
	 * MIME type set on the install intent so that the system offers a package installer for the
	 * file.
	 */
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/**
	 * 显示升级提示框；用户选择升级后下载 apk 到 savePath 并打开安装
	 *
	 * @param context  Activity（用来显示对话框）
	 * @param url      apk 地址
	 * @param savePath 保存路径
	 * @param listener 下载过程的监听，可以为 null
	 * @param config   对话框设置
	 */
	public static void update(final Context context, final String url, final String savePath,
			final DownloadListener listener, final ApkUpdateConfig config) {
		// The prompt cannot be dismissed by back, so the user must pick one of the two buttons.
		new AlertDialog.Builder(context)
				.setTitle(config.alertDialogTitle)
				.setMessage(config.alertDialogMessage)
				.setCancelable(false)
				.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ApkUpdateConfig.AlertDialogListener alertDialogListener = config.getAlertDialogListener();
						// The download starts when no listener is set or the listener returns
						// false; true means the listener handled OK itself.
						if (alertDialogListener == null || !alertDialogListener.onChoiceOk()) {
							new ApkDownload(context, url, savePath, listener, config).start();
						}
					}
				})
				.setNegativeButton(config.alertDialogCancelBtnText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (config.getAlertDialogListener() != null) {
							// The return value is ignored, because cancel has no default action to
							// skip.
							config.getAlertDialogListener().onChoiceCancel();
						}
					}
				})
				.show();
	}

	/**
	 * 一次下载: 工作线程下载，进度框在主线程更新。它本身就是驱动进度框的 DownloadListener，
	 * 并把每个事件转给调用者的 listener
	 */
	private static class ApkDownload implements DownloadListener, Runnable {
		private final Context mContext;
		private final String mUrl;
		private final String mSavePath;
		private final DownloadListener mListener;
		private final ApkUpdateConfig mConfig;
		/**
		 * Bound to the main looper so the worker thread can post dialog updates and callbacks onto
		 * the UI thread.
		 */
		private final Handler mHandler = new Handler(Looper.getMainLooper());
		/**
		 * Created in start on the main thread, and afterwards touched only inside runnables posted
		 * to the main looper.
		 */
		private ProgressDialog mProgressDialog;
		/**
		 * Written on the main thread by the dialog's cancel listener and read by the worker;
		 * volatile makes that write visible to the worker without locking.
		 */
		private volatile boolean cancelled = false;

		ApkDownload(Context context, String url, String savePath, DownloadListener listener,
				ApkUpdateConfig config) {
			mContext = context;
			mUrl = url;
			mSavePath = savePath;
			mListener = listener;
			mConfig = config;
		}

		/**
		 * 主线程调用: 显示进度框并开始下载
		 */
		void start() {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setTitle("正在下载");
			mProgressDialog.setMessage("正在下载新版本，请稍候…");
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setMax(100);
			// Back cancels the dialog, which runs the cancel listener below; outside touches are
			// ignored, so a stray tap cannot stop the download.
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					ApkUpdateConfig.ProgressListener progressListener = mConfig.getProgressListener();
					// With no ProgressListener, or one returning false, the flag stops the worker;
					// true leaves the download running even though the dialog is gone.
					if (progressListener == null || !progressListener.cancel(dialog)) {
						cancelled = true;
					}
				}
			});
			mProgressDialog.show();
			// downloadStart runs synchronously here, so the caller hears the start before the
			// worker thread exists.
			downloadStart();
			new Thread(this, "ApkUpdater").start();
		}

		@Override
		public void run() {
			File file = new File(mSavePath);
			HttpURLConnection connection = null;
			InputStream in = null;
			OutputStream out = null;
			try {
				// The result of mkdirs is not checked; if the directory is still missing,
				// FileOutputStream below throws and the catch reports the failure.
				File dir = file.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				connection = (HttpURLConnection) new URL(mUrl).openConnection();
				// 15 s to connect and 30 s per blocking read; a stalled read throws and ends in
				// the catch block.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(30000);
				// getResponseCode sends the request; any final status other than 200 is thrown
				// with its code and reported as a failure by the catch.
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + code);
				}
				// This is -1 when the server sends no length; the file is still saved, but no
				// progress is ever reported.
				long total = connection.getContentLength();
				in = connection.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long read = 0;
				// Starts at -1 so that the first computed percent, even 0, is always reported.
				int lastPercent = -1;
				int len;
				while ((len = in.read(buffer)) != -1) {
					// Checked only after each read returns, so a cancel during a blocking read
					// takes effect once that read ends, and the chunk just read is not written.
					if (cancelled) {
						break;
					}
					out.write(buffer, 0, len);
					read += len;
					if (total > 0) {
						// Multiplied as a long before dividing, so large files cannot overflow an
						// int; for example, 2,500,000 of 10,000,000 bytes gives 25. Only a change
						// of percent is posted.
						int percent = (int) (read * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							downloadProgress(percent);
						}
					}
				}
				// Closed and nulled before the outcome is decided, so the file is complete on disk
				// before the installer opens it.
				out.flush();
				FileUtil.close(out);
				out = null;
				// A cancelled download's partial file is removed before the stop is reported.
				if (cancelled) {
					file.delete();
					downloadStop(mSavePath);
				} else {
					downloadFinish(mSavePath);
				}
			} catch (Exception e) {
				FileUtil.close(out);
				out = null;
				file.delete();
				if (cancelled) {
					downloadStop(mSavePath);
				} else {
					downloadError(e, e.getMessage());
				}
			} finally {
				// in and the connection are released on every path; out is normally null by now,
				// so closing it again is a no-op.
				FileUtil.close(in);
				FileUtil.close(out);
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		public void downloadStart() {
			// Not posted to the Handler: it runs on the thread that calls it, which in start is
			// the main thread.
			LogUtils.debug("ApkUpdater = 开始下载 " + mUrl);
			if (mListener != null) {
				mListener.downloadStart();
			}
		}

		@Override
		public void downloadProgress(final int size) {
			// Called from the worker, so the dialog update and the caller's callback are posted to
			// the main thread, where they run in posting order.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.setProgress(size);
					if (mListener != null) {
						mListener.downloadProgress(size);
					}
				}
			});
		}

		@Override
		public void downloadError(final Throwable ex, final String statusText) {
			LogUtils.error("ApkUpdater = 下载失败 " + mUrl, ex);
			// On the main thread, the caller hears the error first, then the toast shows, then
			// cancelling the dialog runs the cancel listener and any ProgressListener; by then the
			// worker has already ended.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.downloadError(ex, statusText);
					}
					ToastUtils.displayTextShort(mContext, "下载失败");
					// 下载没有完成，和取消下载一样结束进度框（通知 ProgressListener）
					mProgressDialog.cancel();
				}
			});
		}

		@Override
		public void downloadFinish(final String filePath) {
			LogUtils.debug("ApkUpdater = 下载完成 " + filePath);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The dialog closes before the caller's callback and the installer run.
					mProgressDialog.dismiss();
					if (mListener != null) {
						mListener.downloadFinish(filePath);
					}
					install(filePath);
				}
			});
		}

		@Override
		public void downloadStop(final String filePath) {
			LogUtils.debug("ApkUpdater = 已取消下载");
			// Only the caller is told here; the dialog is already gone, because only its cancel
			// listener sets the flag that leads to this method.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.downloadStop(filePath);
					}
				}
			});
		}

		/**
		 * 打开系统安装界面
		 */
		private void install(String filePath) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filePath)), APK_TYPE);
			// NEW_TASK lets startActivity work even when the context is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				mContext.startActivity(intent);
			} catch (RuntimeException e) {
				LogUtils.error("ApkUpdater = 无法打开安装界面", e);
				ToastUtils.displayTextShort(mContext, "无法安装新版本");
			}
		}
	}
}
