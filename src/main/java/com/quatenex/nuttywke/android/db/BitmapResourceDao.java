/*
 * Reads and writes rows of the bitmap_resource table, turning BitmapResource objects into
 * ContentValues on the way in and back into objects on the way out. Inserts and deletes go through
 * helpers inherited from BasicDao. The two queries open the database themselves under the
 * inherited lock and close it before releasing that lock. Both queries fill the same four fields
 * (id, name, type, url) from each row.
 */
package com.quatenex.nuttywke.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quatenex.littleapple.db.BasicDao;
import com.quatenex.nuttywke.android.entity.BitmapResource;
import com.quatenex.nuttywke.android.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class BitmapResourceDao extends BasicDao {
	
	public BitmapResourceDao(Context context){
	}
	
	public void addBitmapResource(BitmapResource bitmapResource){
		// A null resource is ignored instead of inserted.
		if(bitmapResource != null){
			insert("bitmap_resource", null, bitmapResource.toContentValues());
		}
	}
	
	public void removeBitmapResource(String id){
		// Removes every row whose id column equals the given id.
		delete("bitmap_resource", "id=?", new String[]{id});
	}
	
	public List<BitmapResource> getAllBitmapResources(){
		List<BitmapResource> ret = new ArrayList<BitmapResource>();
		// Errors are logged rather than thrown, so the caller gets whatever rows were read before
		// the failure, possibly an empty list.
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			Cursor cursor = sqliteDatabase.query("bitmap_resource", 
					BitmapResource.getAllColumns(), null, null, null, null, null);
			while(cursor.moveToNext()){
				BitmapResource bitmapResource = new BitmapResource();
				bitmapResource.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				bitmapResource.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				bitmapResource.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				bitmapResource.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				ret.add(bitmapResource);
			}
			cursor.close();
		}catch(Exception e){
			LogUtils.error(e);
		}finally{
			// The database is closed before the lock is released, so the close still happens while
			// this thread holds the lock.
			closeSQLiteDatabase();
			lock.unlock();
		}
		return ret;
	}

	public void deleteAllBitmapResource(){
		// A null where clause and null arguments make the delete apply to every row in the table.
		delete("bitmap_resource", null, null);
	}

	public List<BitmapResource> getBitmapResourcesByUrl(String url) {
		List<BitmapResource> ret = new ArrayList<BitmapResource>();
		try{
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			Cursor cursor = sqliteDatabase.query("bitmap_resource", 
					BitmapResource.getAllColumns(), "url=? ", new String[]{url}, null, null, null);
			while(cursor.moveToNext()){
				BitmapResource bitmapResource = new BitmapResource();
				bitmapResource.setId(cursor.getString(cursor
						.getColumnIndex("id")));
				bitmapResource.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				bitmapResource.setType(cursor.getString(cursor
						.getColumnIndex("type")));
				bitmapResource.setUrl(cursor.getString(cursor
						.getColumnIndex("url")));
				ret.add(bitmapResource);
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
