/*
 * Manages rows of the vedio_resource table, each holding an id, user id, record time, type,
 * picture path and an integer isEdit flag. Inserts, deletes and the flag update go through
 * BasicDao helpers. The four lookups (by id, by user id, by record time, and all rows) share one
 * pattern: take the inherited lock, open the database, copy every matching cursor row into a
 * LocalVedioResource, then close the database and release the lock in a finally block. Each lookup
 * returns a non-null list, even when the query throws an Exception.
 */
package com.quatenex.nuttywke.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatenex.littleapple.db.BasicDao;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LocalVedioResourceDao extends BasicDao {
	
	public LocalVedioResourceDao(Context context){
	}
	
	public void addLocalVedioResource(LocalVedioResource vedioResource){
		// A null argument is ignored.
		if(vedioResource != null){
			insert("vedio_resource", null, vedioResource.toContentValues());
		}
	}
	
	public void removeLocalVedioResource(String id){
		// Deletes the rows whose id matches; other rows are untouched.
		delete("vedio_resource", "id=?", new String[]{id});
	}
	
	/**
	 * Marks a row as edited by setting only its isEdit column to 1, so the other fields keep their
	 * stored values; for example a row with id "v1" and isEdit 0 ends with isEdit 1.
	 */
	public void editLocalVedioResource(String id) {
		ContentValues values = new ContentValues();
		values.put("isEdit", 1);
		update("vedio_resource", values, "id=?", new String[]{id});
	}


	/**
	 * Although it filters by id, the result is a list: it holds every row with that id, or nothing
	 * when none match.
	 */
	public List<LocalVedioResource> getLocalVedioResource(String id) {
		List<LocalVedioResource> ret = new ArrayList<LocalVedioResource>();
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			Cursor cursor = sqliteDatabase.query("vedio_resource", 
					LocalVedioResource.getAllColumns(), "id=? ", new String[]{id}, null, null, null);
			while(cursor.moveToNext()){
				LocalVedioResource localVedioResource = new LocalVedioResource();
				localVedioResource.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				localVedioResource.setUserId(cursor.getString(cursor
						.getColumnIndex("userId")));
				localVedioResource.setRecordTime(cursor.getString(cursor
						.getColumnIndex("recordTime")));
				localVedioResource.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				localVedioResource.setPicturePath(cursor.getString(cursor
						.getColumnIndex("picturePath")));
				// isEdit is read as an int, unlike the string columns around it, matching the
				// integer written by editLocalVedioResource.
				localVedioResource.setIsEdit(cursor.getInt(cursor
						.getColumnIndex("isEdit")));
				ret.add(localVedioResource);
			}
			cursor.close();
		}catch(Exception e){
			// A failure is logged and swallowed, so callers cannot tell an error from an empty
			// result except through the log.
			LogUtils.error(e);
		}finally{
			// Closing comes before unlocking, so the close is still covered by the lock.
			closeSQLiteDatabase();
			lock.unlock();
		}
		return ret;
	}

	/**
	 * Returns all videos stored for one user id, in cursor order.
	 */
	public List<LocalVedioResource> getLocalVedioResourceByUserId(String userId) {
		List<LocalVedioResource> ret = new ArrayList<LocalVedioResource>();
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			Cursor cursor = sqliteDatabase.query("vedio_resource", 
					LocalVedioResource.getAllColumns(), "userId=? ", new String[]{userId}, null, null, null);
			while(cursor.moveToNext()){
				LocalVedioResource localVedioResource = new LocalVedioResource();
				localVedioResource.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				localVedioResource.setUserId(cursor.getString(cursor
						.getColumnIndex("userId")));
				localVedioResource.setRecordTime(cursor.getString(cursor
						.getColumnIndex("recordTime")));
				localVedioResource.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				localVedioResource.setPicturePath(cursor.getString(cursor
						.getColumnIndex("picturePath")));
				localVedioResource.setIsEdit(cursor.getInt(cursor
						.getColumnIndex("isEdit")));
				ret.add(localVedioResource);
			}
			cursor.close();
		}catch(Exception e){
			LogUtils.error(e);
		}finally{
			closeSQLiteDatabase();
			lock.unlock();
		}
		return ret;
	}

	/**
	 * Reads the whole table with no selection, so the list size equals the row count unless a read
	 * fails partway.
	 */
	public List<LocalVedioResource> getAllLocalVedioResources(){
		List<LocalVedioResource> ret = new ArrayList<LocalVedioResource>();
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			Cursor cursor = sqliteDatabase.query("vedio_resource", 
					LocalVedioResource.getAllColumns(), null, null, null, null, null);
			while(cursor.moveToNext()){
				LocalVedioResource localVedioResource = new LocalVedioResource();
				localVedioResource.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				localVedioResource.setUserId(cursor.getString(cursor
						.getColumnIndex("userId")));
				localVedioResource.setRecordTime(cursor.getString(cursor
						.getColumnIndex("recordTime")));
				localVedioResource.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				localVedioResource.setPicturePath(cursor.getString(cursor
						.getColumnIndex("picturePath")));
				localVedioResource.setIsEdit(cursor.getInt(cursor
						.getColumnIndex("isEdit")));
				ret.add(localVedioResource);
			}
			cursor.close();
		}catch(Exception e){
			LogUtils.error(e);
		}finally{
			closeSQLiteDatabase();
			lock.unlock();
		}
		return ret;
	}

	public void deleteAllLocalVedioResource(){
		// Empties the vedio_resource table.
		delete("vedio_resource", null, null);
	}

	/**
	 * recordTime is matched as an exact string, so a value written in a different format than the
	 * stored one finds nothing.
	 */
	public List<LocalVedioResource> getLocalVedioResourcesByRecordTime(
			String recordTime) {
		
		List<LocalVedioResource> ret = new ArrayList<LocalVedioResource>();
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			Cursor cursor = sqliteDatabase.query("vedio_resource", 
					LocalVedioResource.getAllColumns(), "recordTime=? ", new String[]{recordTime}, null, null, null);
			while(cursor.moveToNext()){
				LocalVedioResource localVedioResource = new LocalVedioResource();
				localVedioResource.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				localVedioResource.setUserId(cursor.getString(cursor
						.getColumnIndex("userId")));
				localVedioResource.setRecordTime(cursor.getString(cursor
						.getColumnIndex("recordTime")));
				localVedioResource.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				localVedioResource.setPicturePath(cursor.getString(cursor
						.getColumnIndex("picturePath")));
				localVedioResource.setIsEdit(cursor.getInt(cursor
						.getColumnIndex("isEdit")));
				ret.add(localVedioResource);
			}
			cursor.close();
		}catch(Exception e){
			LogUtils.error(e);
		}finally{
			closeSQLiteDatabase();
			lock.unlock();
		}
		return ret;
	}
}
