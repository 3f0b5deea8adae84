/*
 * Plain data holder for one upgrade check: a version code, the text to show, where the package
 * comes from, and whether the update is forced, each with a getter and setter.
 */
package com.quatenex.nuttywke.android.common;

/**
 * 服务器上的版本信息（升级检查）
 */
public class VersionConfig {
	/**
	 * Until a setter fills them, the fields keep their defaults of 0, null and false.
	 */
	private int versionCode;
	private String updateText;
	private String apkUrl;
	private boolean needForceUpdate;

	public VersionConfig() {
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getUpdateText() {
		return updateText;
	}

	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public boolean isNeedForceUpdate() {
		return needForceUpdate;
	}

	public void setNeedForceUpdate(boolean needForceUpdate) {
		this.needForceUpdate = needForceUpdate;
	}
}
