/*
 * Thin wrapper over one private SharedPreferences file named by the caller; each setter opens and
 * finishes its own edit.
 */
package com.valrovan.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferencesHelper {

    private final SharedPreferences mPreference;

    public PreferencesHelper(Context context, String name) {
        // Two helpers with the same name share one file and its values.
        mPreference = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return mPreference.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return mPreference.getString(key, defValue);
    }

    // commit, not apply: crash info is saved just before the process ends
    public void setString(String key, String value) {
        mPreference.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreference.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        // apply writes to disk in the background. The value is visible to reads at once but may be
        // lost if the process dies first.
        mPreference.edit().putBoolean(key, value).apply();
    }

    public Map<String, ?> getAll() {
        return mPreference.getAll();
    }

    public void removeKey(String key) {
        mPreference.edit().remove(key).apply();
    }
}
