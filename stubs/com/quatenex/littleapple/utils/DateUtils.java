// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting.
 */
public class DateUtils {

    private DateUtils() {
    }

    /**
     * The date in local time to the second, as "yyyy-MM-dd HH:mm:ss".
     */
    public static String date2StringBySecond(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
