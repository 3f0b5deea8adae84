// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * Maps the current row of a cursor to an object; used by {@code BasicDao.query}.
 */
public interface MultiRowMapper<T> {

    /**
     * @param cursor cursor positioned on the row to map
     * @param rowNum index of the row, from 0
     */
    T mapRow(Cursor cursor, int rowNum) throws SQLException;
}
