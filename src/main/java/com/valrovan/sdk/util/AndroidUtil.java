/*
 * Static device and app helpers for the SDK. They cover identifiers (channel, Android ID, a stored
 * unique id, OAID, apk md5), device checks (root, emulator) and screen sizes. They also parse
 * dates and times for setNotification, which hands the schedule to NotificationReceiver. Most
 * lookups turn a missing value into an empty string or a sentinel such as -1 or 0 rather than null
 * or an exception. State lives in two preference files, "deviceId" and "fusion_source_md5", and in
 * FusionSdkContext fields.
 */
package com.valrovan.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.oaid.OaidGetterHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class AndroidUtil {

    private static final String TAG = "AndroidUtil";

    /** The ad channel on a cloud phone, where the game context may not be set yet. */
    public static String getCloudHumeChannel() {
        Context context = FusionSdkContext.initContext;
        // Falls back to "" both when initContext is not set and when the channel library returns
        // null.
        String channel = context == null ? null : HumeSDK.getChannel(context);
        return channel == null ? "" : channel;
    }

    public static String getDeviceName(Context context) {
        // The context is not used; the name comes only from build constants, maker and model
        // joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** A date text in the given pattern to epoch ms (local time), -1 if it does not parse. */
    public static long changeDataToMs(String date, String pattern) {
        try {
            // Parsed in the device's default time zone with Locale.US, so any month or day names
            // must be English. Any exception, including a null input, gives -1.
            return new SimpleDateFormat(pattern, Locale.US).parse(date).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /** "HH:mm" to ms after midnight, -1 if it is no such time. */
    public static long changeTimeToMs(String time) {
        try {
            String[] parts = time.trim().split(":");
            // Both parts are parsed before the length check, so input with a single part throws
            // and is caught, while extra parts still return -1 below.
            int h = Integer.parseInt(parts[0]), m = Integer.parseInt(parts[1]);
            // Example: "08:30" gives (8 * 60 + 30) * 60000 = 30600000; "24:00" or "8:30:00" gives
            // -1.
            return parts.length == 2 && h >= 0 && h <= 23 && m >= 0 && m <= 59 ? (h * 60L + m) * 60000L : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Posts a local notification at pushTimeMs (ms after midnight) on each day from startMs to endMs
     * (days, as changeDataToMs gives them), through AlarmManager and NotificationReceiver.
     */
    public static void setNotification(Activity activity, String title, String content, long startMs, long endMs, long pushTimeMs) {
        // Also rejects the -1 the two parsers return on bad input; startMs equal to endMs means a
        // single day.
        if (startMs < 0 || endMs < startMs || pushTimeMs < 0) {
            Log.w(TAG, "setNotification: bad range or push time");
            return;
        }
        Bundle data = new Bundle();
        data.putString(NotificationReceiver.TITLE, title);
        data.putString(NotificationReceiver.CONTENT, content);
        data.putLong(NotificationReceiver.START, startMs);
        data.putLong(NotificationReceiver.END, endMs);
        data.putLong(NotificationReceiver.PUSH, pushTimeMs);
        // Scheduling starts from now, so a push time already past today moves to the next day in
        // the range.
        NotificationReceiver.schedule(activity.getApplicationContext(), data, System.currentTimeMillis());
    }

    public static String getAndroid_ID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** A device id kept in the "deviceId" preferences: from ANDROID_ID, or random when there is none. */
    public static String getUniqueID(Context context) {
        PreferencesHelper sp = new PreferencesHelper(context, "deviceId");
        String uuid = sp.getString("uuid", "");
        if (uuid.isEmpty()) {
            String androidId = getAndroid_ID(context);
            // The name-based UUID is derived from the Android ID, so the same device gives the
            // same id even if the preferences are cleared. A random one lasts only as long as the
            // stored value.
            uuid = (androidId.isEmpty() ? UUID.randomUUID()
                    : UUID.nameUUIDFromBytes(("uuid:" + androidId).getBytes(StandardCharsets.UTF_8))).toString();
            sp.setString("uuid", uuid);
        }
        return uuid;
    }

    public static boolean isDeviceRooted() {
        // Root is assumed on a build signed with test keys, or when any listed su binary or the
        // Superuser apk exists.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
                "/data/local/bin/su", "/data/local/xbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator(Context context) {
        String fp = Build.FINGERPRINT, model = Build.MODEL, hw = Build.HARDWARE;
        if (fp.startsWith("generic") || fp.contains("emulator") || model.contains("google_sdk") || model.contains("Emulator")
                || model.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
                || hw.equals("goldfish") || hw.equals("ranchu") || hw.contains("vbox") || Build.PRODUCT.contains("sdk_gphone")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))) {
            return true;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Besides the build-field matches above, a network operator named "android", in any case,
        // counts as an emulator.
        return tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
    }

    /** The OAID through the OAID library, "" when there is none; never null. */
    public static String getCloudOaid(Context context) {
        try {
            String oaid = OaidGetterHelper.getOaid(context);
            // Both a null result and any exception from the OAID library become "".
            return oaid == null ? "" : oaid;
        } catch (Exception e) {
            Log.w(TAG, "getCloudOaid", e);
            return "";
        }
    }

    /**
     * Sets FusionSdkContext.lnSourceMd5: with fromApk, the md5 of the installed apk (kept with the apk's size and time),
     * else the one an earlier pass kept for this same apk, if any. Never throws.
     */
    public static void getSourceMd5(Context context, boolean fromApk) {
        try {
            File apk = new File(context.getApplicationInfo().sourceDir);
            if (!apk.isFile()) {
                return;
            }
            PreferencesHelper sp = new PreferencesHelper(context, "fusion_source_md5");
            // Size and modification time identify the apk. A cached md5 is reused only while both
            // match, so an updated apk gets no value until fromApk runs again.
            String key = apk.length() + "_" + apk.lastModified();
            String md5 = key.equals(sp.getString("apk", "")) ? sp.getString("md5", "") : "";
            if (fromApk) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buf = new byte[8192];
                try (InputStream in = new FileInputStream(apk)) {
                    // Reads the whole apk in 8 KB blocks until read reports end of file.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        digest.update(buf, 0, n);
                    }
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : digest.digest()) {
                    // Two lowercase hex digits per byte give a 32-character digest.
                    sb.append(String.format("%02x", b));
                }
                md5 = sb.toString();
                sp.setString("md5", md5);
                sp.setString("apk", key);
            }
            // An empty result leaves any earlier FusionSdkContext.lnSourceMd5 as it was.
            if (!md5.isEmpty()) {
                FusionSdkContext.lnSourceMd5 = md5;
            }
        } catch (Throwable e) {
            Log.w(TAG, "getSourceMd5", e);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // 0 when the platform has no status_bar_height dimension.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getScreenPixWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenPixHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
