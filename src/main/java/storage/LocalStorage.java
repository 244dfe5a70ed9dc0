/*
 * Keeps app values across restarts in the private local_storage preferences file, through static
 * typed getters and putters. init must run first, because every method uses the preferences object
 * it sets. The getters fall back to false, "", 0L or 0.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept across starts in one SharedPreferences file. A getter returns its default when the
 * key is missing or holds a value of another type.
 */
public abstract class LocalStorage {
    /**
     * Null until init runs; a second init only rebinds the same file.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("local_storage", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        try {
            return preferences.getBoolean(key, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public static String getString(String key) {
        try {
            return preferences.getString(key, "");
        } catch (ClassCastException e) {
            return "";
        }
    }

    public static long getLong(String key) {
        try {
            return preferences.getLong(key, 0L);
        } catch (ClassCastException e) {
            return 0L;
        }
    }

    public static int getInt(String key) {
        try {
            return preferences.getInt(key, 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
