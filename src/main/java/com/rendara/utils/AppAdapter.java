/*
 * Wraps the app_adapter SharedPreferences file in one shared instance with typed getters and
 * setters. A missing key reads as an empty string, -1 or false.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in SharedPreferences. getInt and getLong answer -1 for a key never
 * saved.
 */
public class AppAdapter {

    public static AppAdapter ins;

    public SharedPreferences sp;

    public AppAdapter(Context context) {
        sp = context.getSharedPreferences("app_adapter", Context.MODE_PRIVATE);
    }

    public static AppAdapter getInstance(Context context) {
        if (ins == null) {
            synchronized (AppAdapter.class) {
                if (ins == null) {
                    // Keeping the application context stops the singleton from holding an
                    // activity. The first caller's context builds the instance, and later contexts
                    // are ignored.
                    Context app = context.getApplicationContext();
                    ins = new AppAdapter(app != null ? app : context);
                }
            }
        }
        return ins;
    }

    public String getStr(String key) {
        return sp.getString(key, "");
    }

    public int getInt(String key) {
        return sp.getInt(key, -1);
    }

    public long getLong(String key) {
        return sp.getLong(key, -1L);
    }

    public boolean getB(String key) {
        return sp.getBoolean(key, false);
    }

    public void saveStr(String key, String value) {
        // apply() writes to disk in the background, but the new value can be read from sp at once.
        sp.edit().putString(key, value).apply();
    }

    public void saveInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void saveB(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
