/*
 * A process-wide singleton over one private preferences file. init opens the file, and every
 * accessor reads or writes it directly, so any call made before init throws NullPointerException.
 */
package cn.rongcloud.rtc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value settings of the SDK that persist across runs (server config, client id), kept in the
 * app's SharedPreferences. init must come before any get or put.
 */
public class RongRTCSessionManager {
    private static final RongRTCSessionManager INSTANCE = new RongRTCSessionManager();
    /**
     * Null until init runs. A later init opens the same named file again.
     */
    private SharedPreferences mPreferences;

    public static RongRTCSessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * getSharedPreferences returns the same file for a given name from any context of the app.
     */
    public void init(Context context) {
        mPreferences = context.getSharedPreferences("RongRTCSession", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        // Null when the key is absent.
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        // Reading a key that was stored with another type throws ClassCastException from
        // SharedPreferences.
        return mPreferences.getInt(key, defValue);
    }

    public boolean getBool(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return mPreferences.getFloat(key, defValue);
    }

    public void put(String key, String value) {
        putString(key, value);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the value, but a process crash may lose it.
        mPreferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void putBool(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPreferences.edit().putFloat(key, value).apply();
    }
}
