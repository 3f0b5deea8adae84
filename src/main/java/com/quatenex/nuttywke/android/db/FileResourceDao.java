/*
 * Stores and fetches file_resource rows, mapping FileResource objects to ContentValues for inserts
 * and copying id, name, type and url back into new objects on reads. Writes use the insert and
 * delete helpers from BasicDao. Each read takes the inherited lock, opens the database and walks a
 * cursor over the matching rows. In its finally block it closes the database and then unlocks.
 */
package com.quatenex.nuttywke.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatenex.littleapple.db.BasicDao;
import com.quatenex.nuttywke.android.entity.FileResource;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class FileResourceDao extends BasicDao {
	
	public FileResourceDao(Context context){
	}
	
	public void addFileResource(FileResource fileResource){
		// Passing null is a no-op.
		if(fileResource != null){
			insert("file_resource", null, fileResource.toContentValues());
		}
	}
	
	public void removeFileResource(String id){
		// Deletes by id; if no row matches, nothing changes.
		delete("file_resource", "id=?", new String[]{id});
	}
	
	public List<FileResource> getAllFileResources(){
		List<FileResource> ret = new ArrayList<FileResource>();
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			Cursor cursor = sqliteDatabase.query("file_resource", 
					FileResource.getAllColumns(), null, null, null, null, null);
			// One FileResource is built per row, so the list keeps the cursor's row order.
			while(cursor.moveToNext()){
				FileResource fileResource = new FileResource();
				fileResource.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				fileResource.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				fileResource.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				fileResource.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				ret.add(fileResource);
			}
			cursor.close();
		}catch(Exception e){
			// Exceptions are only logged; the rows collected before the failure are still
			// returned.
			LogUtils.error(e);
		}finally{
			closeSQLiteDatabase();
			lock.unlock();
		}
		return ret;
	}

	public void deleteAllFileResource(){
		// With no where clause the whole file_resource table is cleared.
		delete("file_resource", null, null);
	}

	public List<FileResource> getFileResourcesByUrl(String url) {
		List<FileResource> ret = new ArrayList<FileResource>();
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			Cursor cursor = sqliteDatabase.query("file_resource", 
					FileResource.getAllColumns(), "url=? ", new String[]{url}, null, null, null);
			while(cursor.moveToNext()){
				FileResource fileResource = new FileResource();
				fileResource.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				fileResource.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				fileResource.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				fileResource.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				ret.add(fileResource);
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
