/*
 * Plain data holder for one comment on a course resource: the writer's id, display name and avatar
 * url, the resource it belongs to, its text and its creation time. All fields are strings, with no
 * validation or parsing.
 */
package com.quatenex.nuttywke.android.entity;

/**
 * 微课的一条评论
 */
public class Comment {
	private String commentId;
	private String resourceId;
	private String userId;
	private String realName;
	private String avatarUrl;
	/**
	 * Kept as raw text; no date parsing happens here.
	 */
	private String createTime;
	private String content;

	public Comment() {
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
