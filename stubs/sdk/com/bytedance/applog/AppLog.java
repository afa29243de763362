// Stand-in for the ad-attribution analytics SDK (not served): keeps its settings and logs events locally, sends nothing.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class AppLog {

    private static final String TAG = "AppLog";
    private static InitConfig sConfig;
    private static String sUserUniqueId;
    private static boolean sEncryptAndCompress;

    public static void init(Context context, InitConfig config, Activity activity) {
        sConfig = config;
        log("init appId=" + config.appId + " channel=" + config.channel + " encrypt=" + sEncryptAndCompress);
    }

    public static void setUserUniqueID(String id) {
        sUserUniqueId = id;
        log("user " + id);
    }

    public static void setEncryptAndCompress(boolean enable) {
        sEncryptAndCompress = enable;
    }

    /** Logs an event for the current user while logging is enabled. */
    public static void log(String event) {
        if (sConfig == null || sConfig.logEnable) {
            Log.d(TAG, event + " (user " + sUserUniqueId + ")");
        }
    }
}
