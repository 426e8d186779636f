/*
 * Wraps the app's default SharedPreferences to read and write single boolean, string and long
 * values.
 */
package be.branovex.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences.
 */
public class OPreferenceManager {
    private final SharedPreferences mPreferences;

    public OPreferenceManager(Context context) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read made right
        // afterwards already sees the new value.
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Tells a missing key apart from a key stored with the same value as a default.
     */
    public boolean contains(String key) {
        return mPreferences.contains(key);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }
}
