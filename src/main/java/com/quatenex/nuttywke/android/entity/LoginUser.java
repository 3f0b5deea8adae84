/*
 * Serves one logged-in user both as a plain bean and as a database row. The string constants name
 * the table and its columns, toContentValues writes every field under those names, and
 * getAllColumns lists the same eight names for reading the row back. The two methods must keep the
 * same column set, so a new field needs its own constant, a put and an array entry.
 */
package com.quatenex.nuttywke.android.entity;

import android.content.ContentValues;

/**
 * 登录用户: 表 login_user 的一行, 也是 checkLogin.htm 的 message（Gson）
 */
public class LoginUser {
	private String id;
	private String userName;
	private String password;
	private String unitId;
	private String unitName;
	private String realName;
	private int ownerType;	//1 学生, 2 老师, 3 家长
	private String avatarUrl;

	/**
	 * Each column constant matches its field's name. The same strings therefore work as SQL column
	 * names here and as field names for Gson.
	 */
	public static final String TABLE_NAME = "login_user";
	public static final String ID = "id";
	public static final String USERNAME = "userName";
	public static final String PASSWORD = "password";
	public static final String UNITID = "unitId";
	public static final String UNITNAME = "unitName";
	public static final String REALNAME = "realName";
	public static final String OWNERTYPE = "ownerType";
	public static final String AVATARURL = "avatarUrl";

	public LoginUser() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUnitId() {
		return unitId;
	}

	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(int ownerType) {
		this.ownerType = ownerType;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	/**
	 * Puts each of the eight fields under its column constant. A null string field goes in as a
	 * null value, and ownerType goes in as an int, which is 0 when it was never set.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(USERNAME, userName);
		values.put(PASSWORD, password);
		values.put(UNITID, unitId);
		values.put(UNITNAME, unitName);
		values.put(REALNAME, realName);
		values.put(OWNERTYPE, ownerType);
		values.put(AVATARURL, avatarUrl);
		return values;
	}

	/**
	 * Builds a new array on each call, in declaration order, so a caller may change the returned
	 * array without affecting other callers.
	 */
	public static String[] getAllColumns() {
		return new String[] { ID, USERNAME, PASSWORD, UNITID, UNITNAME, REALNAME, OWNERTYPE, AVATARURL };
	}
}
