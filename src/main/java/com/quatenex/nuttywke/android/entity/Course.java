/*
 * Carries one course, either from a server list or from a local recording; every field is a
 * settable property and there is no logic. Being Serializable, an instance can be written or
 * passed whole. The fixed serialVersionUID keeps earlier serialized copies readable as long as the
 * fields stay compatible. Counts and times are kept as strings.
 */
package com.quatenex.nuttywke.android.entity;

import java.io.Serializable;

/**
 * 课程（微课）: 服务器列表项（Gson 按字段名映射）或本地录制的视频
 */
public class Course implements Serializable {
	/**
	 * Kept fixed; removing or retyping fields can still make older serialized copies fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String title;
	private String author;
	private String userName;
	private String dirId;
	private String resDescription;
	private String picturePath;
	/**
	 * A count held as text; convert it before any numeric comparison, since String ordering
	 * compares characters.
	 */
	private String readTime;	//播放次数
	private String keywords;
	private String uploadTime;
	/**
	 * Empty for server items unless something sets it; only the local recording case fills it.
	 */
	private String path;	//本地视频路径
	private int isEdit;	//0 未上传, 1 已上传

	public Course() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDirId() {
		return dirId;
	}

	public void setDirId(String dirId) {
		this.dirId = dirId;
	}

	public String getResDescription() {
		return resDescription;
	}

	public void setResDescription(String resDescription) {
		this.resDescription = resDescription;
	}

	public String getPicturePath() {
		return picturePath;
	}

	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}

	public String getReadTime() {
		return readTime;
	}

	public void setReadTime(String readTime) {
		this.readTime = readTime;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getIsEdit() {
		return isEdit;
	}

	public void setIsEdit(int isEdit) {
		// No range check: values other than 0 and 1 are stored as given.
		this.isEdit = isEdit;
	}
}
