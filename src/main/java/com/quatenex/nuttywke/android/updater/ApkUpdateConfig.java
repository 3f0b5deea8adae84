/*
 * Holds the texts of the upgrade prompt and two optional listeners that ApkUpdater consults before
 * its default actions. The public text fields can be overwritten before ApkUpdater.update is
 * called, and a listener left null means the default action runs.
 */
package com.quatenex.nuttywke.android.updater;

import android.content.DialogInterface;

/**
 * 升级提示框和下载进度框的设置
 */
public class ApkUpdateConfig {

	/**
	 * 提示框标题
	 */
	public String alertDialogTitle = "升级提示";
	/**
	 * 提示框取消按钮的文字
	 */
	public String alertDialogCancelBtnText = "暂不升级";
	/**
	 * 提示框内容（没有更新说明时用默认内容）
	 */
	public String alertDialogMessage = "发现新版本，是否立即升级？";

	/**
	 * Null by default; OK then starts the download and cancel does nothing more.
	 */
	private AlertDialogListener alertDialogListener;
	/**
	 * Null by default; a cancelled progress dialog then always sets the flag that stops the
	 * download.
	 */
	private ProgressListener progressListener;

	public AlertDialogListener getAlertDialogListener() {
		return alertDialogListener;
	}

	public void setAlertDialogListener(AlertDialogListener alertDialogListener) {
		this.alertDialogListener = alertDialogListener;
	}

	public ProgressListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	/**
	 * 升级提示框的选择。返回 true 表示监听者已处理，ApkUpdater 不再执行默认动作
	 */
	public interface AlertDialogListener {
		/**
		 * 用户选择升级；返回 false 时开始下载
		 */
		boolean onChoiceOk();

		/**
		 * 用户选择不升级
		 */
		boolean onChoiceCancel();
	}

	/**
	 * 下载进度框
	 */
	public interface ProgressListener {
		/**
		 * 进度框被取消（用户取消，或下载失败）；返回 false 时停止下载
		 */
		boolean cancel(DialogInterface dialogInterface);
	}
}
