// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quatenex.littleapple.db.callback.MultiRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the DAOs: runs inserts, updates, deletes and queries on the database opened by
 * {@link DBHelper#init}. DAOs are created freely, so the lock is shared by all of them.
 */
public abstract class BasicDao {

    private static final String TAG = "BasicDao";

    /** When true, every statement and its arguments are logged. */
    public static boolean DEBUG = false;

    /** Held around open, use and close of the database; shared by every DAO. */
    protected static final ReentrantLock lock = new ReentrantLock();

    public BasicDao() {
    }

    /**
     * The database opened by {@link DBHelper#init}. Pair with {@link #closeSQLiteDatabase()}.
     */
    protected SQLiteDatabase openSQLiteDatabase() {
        return DBHelper.getDatabase();
    }

    /**
     * Releases the database after {@link #openSQLiteDatabase()}. The one connection stays open
     * for the process (as SQLiteOpenHelper intends), so this is safe to call when nothing was
     * opened and a later open still works.
     */
    protected void closeSQLiteDatabase() {
    }

    protected long insert(String table, String nullColumnHack, ContentValues values) {
        lock.lock();
        try {
            if (DEBUG) {
                Log.d(TAG, "insert into " + table + ": " + values);
            }
            SQLiteDatabase db = openSQLiteDatabase();
            return db.insert(table, nullColumnHack, values);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Inserts every row in one transaction: all rows or none.
     */
    protected void insertBatch(String table, String nullColumnHack, List<ContentValues> valuesList) {
        lock.lock();
        try {
            SQLiteDatabase db = openSQLiteDatabase();
            db.beginTransaction();
            try {
                for (ContentValues values : valuesList) {
                    if (DEBUG) {
                        Log.d(TAG, "insert into " + table + ": " + values);
                    }
                    db.insertOrThrow(table, nullColumnHack, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    protected int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            if (DEBUG) {
                Log.d(TAG, "update " + table + " set " + values + " where " + whereClause + " "
                        + Arrays.toString(whereArgs));
            }
            SQLiteDatabase db = openSQLiteDatabase();
            return db.update(table, values, whereClause, whereArgs);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * A null whereClause deletes every row of the table.
     */
    protected int delete(String table, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            if (DEBUG) {
                Log.d(TAG, "delete from " + table + " where " + whereClause + " "
                        + Arrays.toString(whereArgs));
            }
            SQLiteDatabase db = openSQLiteDatabase();
            return db.delete(table, whereClause, whereArgs);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Runs the query and maps each row in cursor order. Never returns null: no rows give an empty
     * list; a mapping error is logged and the rows mapped so far are returned.
     */
    protected <T> List<T> query(String table, String[] columns, String selection,
            String[] selectionArgs, String groupBy, String having, String orderBy,
            MultiRowMapper<T> mapper) {
        List<T> ret = new ArrayList<T>();
        lock.lock();
        Cursor cursor = null;
        try {
            if (DEBUG) {
                Log.d(TAG, "query " + table + " " + Arrays.toString(columns) + " where " + selection
                        + " " + Arrays.toString(selectionArgs) + " group by " + groupBy
                        + " having " + having + " order by " + orderBy);
            }
            SQLiteDatabase db = openSQLiteDatabase();
            cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            int rowNum = 0;
            while (cursor.moveToNext()) {
                ret.add(mapper.mapRow(cursor, rowNum++));
            }
        } catch (SQLException e) {
            Log.e(TAG, "mapping a row of " + table + " failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
        return ret;
    }
}
