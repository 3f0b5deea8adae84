// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the application's SQLite database. On first run the schema is created from the asset
 * file {@code <name>.sql} (statements ending with ';', lines starting with "--" are comments).
 * The open database is kept for the whole process and handed to {@link BasicDao}.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper helper;

    private final Context context;
    private final String name;

    private DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.name = name;
    }

    /**
     * Opens (creating on first run) the database {@code name} of the given version.
     *
     * @param version database version
     * @param name    database name; the schema is read from the asset {@code name + ".sql"}
     * @param context any context; only its application context is kept
     */
    public static synchronized void init(int version, String name, Context context) {
        if (helper != null) {
            helper.close();
        }
        helper = new DBHelper(context.getApplicationContext(), name, version);
        helper.getWritableDatabase();
    }

    /**
     * The open database of the last init; reopened if it was closed.
     */
    static synchronized SQLiteDatabase getDatabase() {
        if (helper == null) {
            throw new IllegalStateException("DBHelper.init has not been called");
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String script;
        try {
            script = readAsset(name + ".sql");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the schema " + name + ".sql", e);
        }
        StringBuilder sql = new StringBuilder();
        for (String line : script.split("\n")) {
            if (!line.trim().startsWith("--")) {
                sql.append(line).append('\n');
            }
        }
        for (String statement : sql.toString().split(";")) {
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    private String readAsset(String fileName) throws IOException {
        InputStream in = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
