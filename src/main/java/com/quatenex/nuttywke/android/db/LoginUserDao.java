/*
 * Keeps login_user rows, each with id, user name, password, unit id and name, real name, integer
 * owner type and avatar url. Removal and single lookup identify a row by the pair of id and user
 * name together. getAllLoginUsers collects every row into a list, while getLoginUser returns at
 * most one user or null. Both hold the inherited lock around the open, read and close.
 */
package com.quatenex.nuttywke.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatenex.littleapple.db.BasicDao;
import com.quatenex.nuttywke.android.entity.LoginUser;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginUserDao extends BasicDao {
	
	public LoginUserDao(Context context){
	}
	
	public void addLoginUser(LoginUser loginUser){
		// A null user is not inserted.
		if(loginUser != null){
			insert("login_user", null, loginUser.toContentValues());
		}
	}
	
	public void removeLoginUser(String id, String username){
		// Both id and user name must match; a row with the right id but another user name stays.
		delete("login_user", "id=? AND userName=?", new String[]{id, username});
	}
	
	public List<LoginUser> getAllLoginUsers(){
		List<LoginUser> ret = new ArrayList<LoginUser>();
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			Cursor cursor = sqliteDatabase.query("login_user", 
					LoginUser.getAllColumns(), null, null, null, null, null);
			while(cursor.moveToNext()){
				LoginUser loginUser = new LoginUser();
				loginUser.setId(cursor.getString(cursor.getColumnIndex("id")));
				loginUser.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				loginUser.setUnitId(cursor.getString(cursor.getColumnIndex("unitId")));
				loginUser.setUnitName(cursor.getString(cursor.getColumnIndex("unitName")));
				loginUser.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
				// ownerType is the only column read as an int; the rest are strings.
				loginUser.setOwnerType(cursor.getInt(cursor.getColumnIndex("ownerType")));
				loginUser.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarUrl")));
				ret.add(loginUser);
			}
			cursor.close();
		}catch(Exception e){
			// Exceptions are logged and the list built so far is returned.
			LogUtils.error(e);
		}finally{
			closeSQLiteDatabase();
			lock.unlock();
		}
		return ret;
	}

	public LoginUser getLoginUser(String id, String username){
		// Stays null when no row matches or the query fails, so callers must check for null.
		LoginUser loginUser = null;
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			Cursor cursor = sqliteDatabase.query("login_user", 
					LoginUser.getAllColumns(), "id=? AND userName=?", new String[]{id, username}, null, null, null);
			// moveToFirst reads only the first matching row; any further rows with the same id and
			// user name are ignored.
			if(cursor.moveToFirst()){
				loginUser = new LoginUser();
				loginUser.setId(cursor.getString(cursor.getColumnIndex("id")));
				loginUser.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				loginUser.setUnitId(cursor.getString(cursor.getColumnIndex("unitId")));
				loginUser.setUnitName(cursor.getString(cursor.getColumnIndex("unitName")));
				loginUser.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
				loginUser.setOwnerType(cursor.getInt(cursor.getColumnIndex("ownerType")));
				loginUser.setAvatarUrl(cursor.getString(cursor.getColumnIndex("avatarUrl")));
			}
			cursor.close();
		}catch(Exception e){
			LogUtils.error(e);
		}finally{
			closeSQLiteDatabase();
			lock.unlock();
		}
		return loginUser;
	}

	public void deleteAllLoginUser(){
		// Deletes every stored login user.
		delete("login_user", null, null);
	}
}
