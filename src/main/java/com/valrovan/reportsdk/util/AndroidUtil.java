/*
 * Collects device and environment facts for report payloads: time, network, charging state, time
 * zone, identifiers, model, OS version, and root and emulator flags. Each method is static and
 * stands alone. Methods that read the system directly catch failures and return a marker value
 * instead. getAndroid_ID, isEmulator, isDeviceRooted and getUniqueID pass straight through to the
 * same-named methods of the other AndroidUtil.
 */
package com.valrovan.reportsdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

/**
 * Device facts for reports. The members shared with com.valrovan.sdk.util.AndroidUtil hand on to it.
 */
public class AndroidUtil {

    /** Now in seconds. */
    public static long getSecondTimestampTwo() {
        // Integer division truncates, so 5999 ms gives 5.
        return System.currentTimeMillis() / 1000;
    }

    /** "wifi", "mobile", "none", or "unknown" when it can't be read. */
    public static String getNetWorkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static boolean isCharge(Context context) {
        // A null receiver registers nothing and returns the last sticky battery broadcast, or
        // null. A missing intent and a missing extra both become -1, which counts as not charging.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static String getZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getAndroid_ID(Context context) {
        return com.valrovan.sdk.util.AndroidUtil.getAndroid_ID(context);
    }

    /** "" when the system does not give it (no permission, or Android 10 and later). */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing permission throws, and the catch below turns that into the same empty
            // string as a null id.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isEmulator(Context context) {
        return com.valrovan.sdk.util.AndroidUtil.isEmulator(context);
    }

    public static String getDeviceProduct(Context context) {
        // Only the model name is used; the context is not read.
        return Build.MODEL;
    }

    public static boolean isDeviceRooted() {
        return com.valrovan.sdk.util.AndroidUtil.isDeviceRooted();
    }

    public static String getSysversion() {
        return Build.VERSION.RELEASE;
    }

    public static String getUniqueID(Context context) {
        return com.valrovan.sdk.util.AndroidUtil.getUniqueID(context);
    }
}
