// Stand-in for the official sign-in and billing SDK (not served): its SharedPreferences helper.
package com.valrovan.official.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private final SharedPreferences mPreference;

    public PreferencesHelper(Context context, String name) {
        mPreference = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return mPreference.getString(key, defValue);
    }

    public void setString(String key, String value) {
        mPreference.edit().putString(key, value).apply();
    }
}
