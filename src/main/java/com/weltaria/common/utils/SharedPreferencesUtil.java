/*
 * Stores the library's ints and longs in the host's private preferences file. The file is opened
 * through UserAppHelper's Application on every call, so init must come first.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.common.UserAppHelper;

/**
 * The library's stored values, in one SharedPreferences file of the host app.
 */
public class SharedPreferencesUtil {

    private static final String SP_NAME = "DBT_COMMON_SP";
    private static SharedPreferencesUtil instance;

    public static synchronized SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    private SharedPreferences getSp() {
        // Fetched on every call; the platform returns the same cached object for a given name
        // within a process.
        return UserAppHelper.curApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        // apply updates memory now and disk in the background, so a following get already sees the
        // value.
        getSp().edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return getSp().getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        getSp().edit().putLong(key, value).apply();
    }
}
