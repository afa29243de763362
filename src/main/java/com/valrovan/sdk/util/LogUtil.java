package com.valrovan.sdk.util;

import android.util.Log;

import java.util.Map;

/**
 * Logs over android.util.Log: Info for the SDK's steps, Data for the values it handles.
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static class Info {
        public static void i(String tag, String msg) {
            LogUtil.i(tag, msg);
        }
    }

    public static class Data {
        public static void i(String tag, String msg) {
            LogUtil.i(tag, "[data] " + msg);
        }

        public static void iMap(String tag, String name, Map<String, String> map) {
            i(tag, name + " " + map);
        }
    }
}
