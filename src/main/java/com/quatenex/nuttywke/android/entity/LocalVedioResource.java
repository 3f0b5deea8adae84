/*
 * Holds one row of the vedio_resource table and maps it to and from that table's column layout.
 * The string constants name the table and its six columns. toContentValues writes the fields under
 * those names for an insert or update, and getAllColumns lists the same names as a query
 * projection. Duration and the temporary flag exist only in memory.
 */
package com.quatenex.nuttywke.android.entity;

import android.content.ContentValues;

import java.io.Serializable;

public class LocalVedioResource implements Serializable{
	private static final long serialVersionUID = -5316443286712530553L;
	private String id;			//文件ID
	private String userId;		//用户ID
	private String recordTime;		//录音时间
	private String type;
	private String picturePath;
	private int isEdit;			//状态
	/**
	 * Neither toContentValues nor getAllColumns includes this field or isTemp, so a value set here
	 * does not survive a database round trip; a fresh instance starts at 0 and false.
	 */
	private long duration = 0;
	private boolean isTemp = false;
	
	public static final String TABLE_NAME = "vedio_resource";
	public static final String ID = "id";
	public static final String USERID = "userId";
	public static final String RECORDTIME = "recordTime";
	public static final String TYPE = "type";
	public static final String PICTUREPATH = "picturePath";
	public static final String ISEDIT = "isEdit";
	
	public LocalVedioResource(){
		
	}
	
	public LocalVedioResource(String id, String userId, String recordTime,
			String type, String picturePath, int isEdit) {
		super();
		this.id = id;
		this.userId = userId;
		this.recordTime = recordTime;
		this.type = type;
		this.picturePath = picturePath;
		this.isEdit = isEdit;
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
	public String getRecordTime() {
		return recordTime;
	}
	public void setRecordTime(String recordTime) {
		this.recordTime = recordTime;
	}
	public String getType() {
		return type;
	}
	public String getPicturePath() {
		return picturePath;
	}
	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	public int getIsEdit() {
		return isEdit;
	}
	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}
	public long getDuration() {
		return duration;
	}
	public void setDuration(long duration) {
		this.duration = duration;
	}
	
	public boolean isTemp() {
		return isTemp;
	}
	public void setIsTemp(boolean isTemp) {
		this.isTemp = isTemp;
	}
	
	/**
	 * Puts the six persisted fields under their column names. A null string is stored as SQL NULL,
	 * and isEdit is boxed as an Integer.
	 */
	public ContentValues toContentValues(){
		ContentValues cvs =  new ContentValues();
		cvs.put(ID, id);
		cvs.put(USERID, userId);
		cvs.put(RECORDTIME, recordTime);
		cvs.put(TYPE, type);
		cvs.put(PICTUREPATH, picturePath);
		cvs.put(ISEDIT, isEdit);
		return cvs;
	}
	
	/**
	 * Lists the same six columns in the same order as toContentValues, so a cursor queried with
	 * this projection has id at index 0 and isEdit at index 5.
	 */
	public static String[] getAllColumns(){
		return new String[] {ID, USERID, RECORDTIME, TYPE, PICTUREPATH, ISEDIT};
	}
	
}
