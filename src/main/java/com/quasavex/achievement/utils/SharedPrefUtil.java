/*
 * Reads and writes strings in a private SharedPreferences file named pvr_achievement; the tests
 * read the offline request cache from it under CATCH_KEY.
 */
package com.quasavex.achievement.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the achievement SDK's own SharedPreferences file.
 */
public class SharedPrefUtil {
    private final SharedPreferences preferences;

    public SharedPrefUtil(Context context) {
        preferences = context.getSharedPreferences("pvr_achievement", Context.MODE_PRIVATE);
    }

    public String getValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setValue(String key, String value) {
        // commit writes synchronously, so a value read right after this call is already stored.
        preferences.edit().putString(key, value).commit();
    }
}
