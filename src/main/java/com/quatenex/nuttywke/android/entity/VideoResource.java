/*
 * Holds one published lesson's details as strings only, so counts, times and the login and
 * collected flags are compared as text such as "1" rather than as numbers. Implementing
 * Serializable lets a whole instance travel through Java serialization, which is why every field
 * is a plain String.
 */
package com.quatenex.nuttywke.android.entity;

import java.io.Serializable;

/**
 * 一个已发布微课的详情（getResource.htm）；播放地址为 "http://" + domainName + path
 */
public class VideoResource implements Serializable {
	/**
	 * Fixed at 1, so serialized instances stay readable while fields keep compatible names and
	 * types. Changing fields incompatibly without changing this value would break reading streams
	 * written earlier.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String domainName;	//主机[:端口]
	private String path;
	private String pathname;
	private String readTimes;
	private String username;
	private String publishTime;
	private String description;
	private String type;	//"1" 需要登录
	private String isCollected;	//"1" 已收藏, "0" 未收藏

	public VideoResource() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPathname() {
		return pathname;
	}

	public void setPathname(String pathname) {
		this.pathname = pathname;
	}

	public String getReadTimes() {
		return readTimes;
	}

	public void setReadTimes(String readTimes) {
		this.readTimes = readTimes;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIsCollected() {
		return isCollected;
	}

	public void setIsCollected(String isCollected) {
		this.isCollected = isCollected;
	}
}
