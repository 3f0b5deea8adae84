// Stands in for the maker's library com.quatenex.littleapple (no registry serves it).
package com.quatenex.littleapple.utils.sharepreference;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatenex.littleapple.utils.sharepreference.helper.Types;

/**
 * Application settings kept in SharedPreferences; saves are committed, so a new start reads
 * them back.
 */
public class PreferenceModel {

    private static final String PREFERENCES_NAME = "system_properties";

    private final SharedPreferences preferences;

    private PreferenceModel(Context appContext) {
        this.preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the application context is kept.
     */
    public static PreferenceModel instance(Context context) {
        return new PreferenceModel(context.getApplicationContext());
    }

    /**
     * The stored value of key, or defaultValue when there is none.
     */
    public Object getSystemProperties(String key, Object defaultValue, Types type) {
        // Types.STRING is the only type.
        return preferences.getString(key, (String) defaultValue);
    }

    public void saveSystemProperties(String key, Object value, Types type) {
        // Types.STRING is the only type.
        preferences.edit().putString(key, (String) value).commit();
    }

    public void removeSystemProperties(String key) {
        preferences.edit().remove(key).commit();
    }
}
