/*
 * Stores the last opened folder path and the dark-mode flag in a private SharedPreferences file
 * named "cache", so both survive an activity restart. Writes use apply(), so a read made right
 * after a save sees the new value in memory before the file reaches disk.
 */
package com.eldevio.file.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * Keeps the last visited folder and the dark-mode choice.
 */
public class CacheUtils {

    private static final String KEY_CURRENT = "current";
    private static final String KEY_DARK_MODE = "dark_mode";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    public static void saveCurrent(Context context, File folder) {
        getSharedPreferences(context).edit().putString(KEY_CURRENT, folder.getAbsolutePath()).apply();
    }

    /**
     * Never null: with nothing saved it is the external storage root.
     */
    public static File getCurrent(Context context) {
        // The default path is only used when no folder was ever saved, which makes a first start
        // open the storage root.
        return new File(getSharedPreferences(context).getString(KEY_CURRENT, Environment.getExternalStorageDirectory().getAbsolutePath()));
    }

    public static void saveMode(Context context, boolean darkMode) {
        getSharedPreferences(context).edit().putBoolean(KEY_DARK_MODE, darkMode).apply();
    }

    public static boolean isDarkTheme(Context context) {
        return getSharedPreferences(context).getBoolean(KEY_DARK_MODE, false);
    }
}
