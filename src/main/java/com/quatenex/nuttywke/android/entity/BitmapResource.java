/*
 * Holds one image entry: four stored fields (id, name, type, url), which toContentValues writes
 * and getAllColumns names through the same column constants, plus list-only download state that
 * neither method touches. The two methods list the columns in the same order, so a new column has
 * to be added to both.
 */
package com.quatenex.nuttywke.android.entity;

import android.content.ContentValues;

import com.quatenex.nuttywke.android.customview.record.RecordBitmap;


/**
 * 录制用的图片: 表 bitmap_resource 的一行（本地文件 IMAGE_PATH/<id>.<type>）
 * path, progress, status and isCheck are not columns: they hold the download state of the list.
 */
public class BitmapResource {
	private String id;
	private String name;
	private String type;
	private String url;		//来源地址
	private String path;	//下载地址
	private int progress;
	/**
	 * New objects start in SELECT and unchecked, whichever constructor is used.
	 */
	private RecordBitmap.Status status = RecordBitmap.Status.SELECT;
	private boolean isCheck = false;

	public static final String TABLE_NAME = "bitmap_resource";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String TYPE = "type";
	public static final String URL = "url";

	public BitmapResource() {
	}

	/**
	 * Sets only the stored fields; path, progress, status and isCheck keep their defaults.
	 */
	public BitmapResource(String id, String name, String type, String url) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.url = url;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public RecordBitmap.Status getStatus() {
		return status;
	}

	public void setStatus(RecordBitmap.Status status) {
		this.status = status;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// A null field is put as a null value rather than being left out.
		values.put(ID, id);
		values.put(NAME, name);
		values.put(TYPE, type);
		values.put(URL, url);
		return values;
	}

	public static String[] getAllColumns() {
		// A new array on each call, so a caller changing it affects no one else.
		return new String[] { ID, NAME, TYPE, URL };
	}
}
