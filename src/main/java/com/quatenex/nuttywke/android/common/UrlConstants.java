/*
 * Lists the relative endpoint names of the server API, each a bare name ending in ".htm" with no
 * host or path prefix.
 */
package com.quatenex.nuttywke.android.common;

public class UrlConstants {
	
	/**
	 * LOGIN is declared "static final" while the rest use "final static", and the two modifier
	 * orders mean the same.
	 */
	public static final String LOGIN = "checkLogin.htm";
	public final static String HOTCOURSE = "hotWeks.htm";
	public final static String NEWCOURSE = "newestWeks.htm";
	public final static String COURSECENTER = "getCourseCenter.htm";
	public final static String GRADE = "getGradeWek.htm";
	public final static String SUBJECT = "getSubjectWek.htm";
	/***** SlideImg api *****/
	public final static String SLIDEIMG = "getSlideImg.htm";

	/***** addMyFavorite api ******/
	public final static String ADDRESOURCE = "addMyFavorite.htm";

	/***** upload resource api *****/
	public final static String UPLOADRESOURCE = "uploadResource.htm";

	/***** canelMyFavorite api *****/
	public final static String CANELRESOURCE = "canelMyFavorite.htm";
	/***** comment list of a resource *****/
	public final static String GETCOMMENT = "getComment.htm";
	/***** add a comment to a resource *****/
	public final static String ADDCOMMENT = "addComment.htm";

	/***** remove a resource's comment *****/
	public final static String REMOVECOMMENT = "removeComment.htm";

	/**
	 * GETMYFVCOURSE maps to "getMyFvList.htm", so constant names do not always match the endpoint
	 * text; when tracing a request, look up the value rather than the name.
	 */
	public final static String GETMYFVCOURSE = "getMyFvList.htm";
	public final static String RESOURCE = "getResource.htm";
	public final static String RELEASEFROMDRAFTS = "releaseFromDrafts.htm";
	public final static String REMOVERES = "removeRes.htm";
	public static final String GETRESOURCEPUBLISHLIST = "getResourcePublishList.htm"; //获取已发布列表
	public static final String GETRESOURCEAPPLYLIST = "getResourceApplyList.htm"; //获取审核列表
	public static final String GETPICTURERESOURCE = "getPictureForIos.htm"; //获取单个图片资源
	public static final String GETFILERESOURCE = "getFileForIos.htm"; //获取单个文件资源

}
