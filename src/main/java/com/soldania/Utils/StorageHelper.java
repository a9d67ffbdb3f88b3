/*
 * Wraps one private SharedPreferences file named settings with typed read and write overloads;
 * reads return the caller's default when the key is missing, and each write is applied on its own
 * edit.
 */
package com.soldania.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in the app's private SharedPreferences, shared by every context of the app.
 */
public class StorageHelper {
    private static final String PREFERENCES_NAME = "settings";
    private final SharedPreferences preferences;

    public StorageHelper(Context context) {
        // getSharedPreferences hands back the same instance for a name within the process, so
        // every StorageHelper sees the others' writes at once.
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key stored under another type makes getString, getBoolean or getLong throw
     * ClassCastException rather than return the default.
     */
    public String getSetting(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getSetting(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public long getSetting(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    /**
     * apply changes the in-memory value at once and writes to disk in the background, so a read
     * right after sees the new value before it is saved.
     */
    public void storeSetting(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void storeSetting(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void storeSetting(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
