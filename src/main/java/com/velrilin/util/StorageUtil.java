/*
 * Keeps string, boolean and int values in one private SharedPreferences file, so each getter
 * returns what the matching saver last stored under that key. Each method opens the file from the
 * given Context on every call, and the savers use apply(), which updates the in-memory copy at
 * once and writes to disk in the background.
 */
package com.velrilin.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 操作存储信息
 */
public class StorageUtil {
    /**
     * Renaming this points every method at a new, empty file, leaving earlier values unreadable.
     */
    private static final String FP_NAME = "AppInfo";

    public static String getString(Context context, String key, String defStr) {
        SharedPreferences sp = context.getSharedPreferences(FP_NAME, Activity.MODE_PRIVATE);
        return sp.getString(key, defStr);
    }

    public static void saveString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(FP_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putString(key, value);
        e.apply();
    }

    /**
     * A null defalt or value throws NullPointerException when unboxed to the primitive boolean the
     * preferences API takes.
     */
    public static Boolean getBoolean(Context context, String key, Boolean defalt) {
        SharedPreferences sp = context.getSharedPreferences(FP_NAME, Activity.MODE_PRIVATE);
        return sp.getBoolean(key, defalt);
    }

    public static void saveBoolean(Context context, String key, Boolean value) {
        SharedPreferences sp = context.getSharedPreferences(FP_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putBoolean(key, value);
        e.apply();
    }

    /**
     * Reading a key stored with another type throws ClassCastException.
     */
    public static int getInt(Context context, String key, int defInt) {
        SharedPreferences sp = context.getSharedPreferences(FP_NAME, Activity.MODE_PRIVATE);
        return sp.getInt(key, defInt);
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences sp = context.getSharedPreferences(FP_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor e = sp.edit();
        e.putInt(key, value);
        e.apply();
    }
}
