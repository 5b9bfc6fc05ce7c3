/*
 * Wraps one private SharedPreferences file named after the package plus a suffix, with typed reads
 * that take a fallback and typed writes. Each save stores a single key with apply, which updates
 * memory at once and writes to disk in the background without reporting failure.
 */
package com.norritec.myutils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, kept in its SharedPreferences.
 */
public class AppSettings {

    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        // AccountTest opens this same file name directly to inspect every stored value.
        preferences = context.getSharedPreferences(context.getPackageName() + "_settings", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInteger(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void saveInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

}
