/*
 * Keeps a registry of ThirdAssistPlatform objects keyed by name and forwards every lifecycle,
 * account, payment, data and custom-method call to each registered platform in turn. When built
 * with a Context, the registry is filled from the app's manifest meta-data: each key starting with
 * the assist prefix names a class to instantiate. Entries can also be added or replaced through
 * setWrapper. Each forwarding method walks the HashMap values in its own unspecified order and
 * calls platforms one after another on the caller's thread. An unchecked exception from one
 * platform stops the loop, so the platforms after it are not called.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.common.ThirdAssistPlatformWrapper;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

public class AssistSdkManager {

    private static final String TAG = "AssistSdkManager";
    /**
     * Shared instance, created on the first getInstance call and reused by every later call.
     */
    private static AssistSdkManager sInstance;
    /**
     * Maps a platform's tag, or the name given to setWrapper, to its object; a second platform
     * with the same tag replaces the first.
     */
    private Map<String, ThirdAssistPlatform> mPlatforms = new HashMap<>();

    // meta-data key prefix naming assist platform classes
    private static final String ASSIST_PACKAGE = "ln_assist_sdk.";

    /**
     * The Context is only used by the first call, which runs load; later calls return the existing
     * instance whatever Context they pass.
     */
    public static AssistSdkManager getInstance(Context context) {
        Log.e(TAG, "getInstance");
        if (sInstance == null) {
            sInstance = new AssistSdkManager(context);
        }
        return sInstance;
    }

    /**
     * Leaves the registry empty, so only setWrapper can add entries to an instance built this way.
     */
    public AssistSdkManager() {

    }

    public AssistSdkManager(Context context) {
        load(context);
    }

    /**
     * Returns null when no platform is registered under the tag.
     */
    public ThirdAssistPlatform getPlatform(String tag) {
        return mPlatforms.get(tag);
    }

    public boolean containsPlatform(String name) {
        return mPlatforms.containsKey(name);
    }

    /**
     * Stores the wrapper under the caller's name, replacing any platform already under that name,
     * even one loaded from meta-data.
     */
    public void setWrapper(String name, ThirdAssistPlatformWrapper wrapper) {
        mPlatforms.put(name, wrapper);
    }

    /**
     * The same Properties object reaches every platform; a platform registered after this call is
     * not initialized unless init runs again.
     */
    public void init(Activity activity, Properties properties) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.init(activity, properties);
        }
    }


    /**
     * The varargs array is passed on unchanged to each platform, so an empty call forwards an
     * empty array.
     */
    public void onLogin(Activity activity, String... info) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onLogin(activity, info);
        }
    }

    public void onLogout(Activity activity, String... info) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onLogout(activity, info);
        }
    }

    public void onCollectData(Activity activity, JSONObject data) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onCollectData(activity, data);
        }
    }

    public void onExit(Activity activity) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onExit(activity);
        }
    }

    public void onPay(Activity activity, JSONObject payInfo) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onPay(activity, payInfo);
        }
    }

    public void onCreate(Activity activity) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onCreate(activity);
        }
    }

    public void onStop(Activity activity) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onDestroy(activity);
        }
    }

    public void onResume(Activity activity) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onPause(activity);
        }
    }

    public void onStart(Activity activity) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onStart(activity);
        }
    }

    public void onRestart(Activity activity) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onRestart(activity);
        }
    }

    /**
     * Takes no Activity, so platforms get only the Intent.
     */
    public void onNewIntent(Intent intent) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onNewIntent(intent);
        }
    }

    /**
     * Request and result codes are not filtered, so every platform sees every result and must
     * ignore codes it did not issue.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Broadcasts the same method name and config string to all platforms; each one decides whether
     * the name applies to it.
     */
    public void invokeMethod(Activity activity, String method, String config) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.invokeMethod(activity, method, config);
        }
    }

    public void reportMethod(Activity activity, String method, String config) {
        Iterator<ThirdAssistPlatform> itr = mPlatforms.values().iterator();
        while (itr.hasNext()) {
            ThirdAssistPlatform platform = itr.next();
            platform.reportMethod(activity, method, config);
        }
    }

    /**
     * Reads the app's own meta-data and, for each key beginning with ASSIST_PACKAGE, treats the
     * value as a fully qualified class name. That class is loaded, checked to implement
     * ThirdAssistPlatform, built with its public no-argument constructor and stored under the tag
     * it returns from getTag. For example, a key "ln_assist_sdk.a" whose value names a class Foo
     * that implements the interface adds Foo under Foo's tag.
     */
    private void load(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // With no meta-data block at all, the registry stays empty.
            if (info.metaData == null) {
                return;
            }
            Set<String> metaDataKeys = info.metaData.keySet();
            for (String key : metaDataKeys) {
                if (key.startsWith(ASSIST_PACKAGE)) {
                    Class cls = Class.forName(info.metaData.getString(key));
                    Log.e(TAG, info.metaData.getString(key));
                    // Classes that do not implement ThirdAssistPlatform are skipped without any
                    // log.
                    if (ThirdAssistPlatform.class.isAssignableFrom(cls)) {
                        ThirdAssistPlatform platform = (ThirdAssistPlatform) cls.newInstance();
                        mPlatforms.put(platform.getTag(), platform);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A failure on any key leaves the try block, so keys not yet visited are not loaded,
            // while platforms already put in the map stay registered.
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }


    /**
     * Opens the dex file at the app's package code path and lists the classes whose own name
     * starts with ASSIST_PACKAGE and that implement ThirdAssistPlatform. Here the prefix is
     * matched against class names, whereas load matches it against meta-data keys. A class that
     * fails to load is skipped, while an IOException from opening the dex propagates to the
     * caller.
     */
    private List<Class<?>> getAssistClasses(Context context) throws IOException {
        String packageCodePath = context.getPackageCodePath();
        DexFile df = new DexFile(packageCodePath);
        List<Class<?>> classes = new ArrayList<>();
        for (Enumeration<String> iterator = df.entries(); iterator
                .hasMoreElements(); ) {
            String className = iterator.nextElement();
            if (!className.startsWith(ASSIST_PACKAGE)) {
                continue;
            }
            Class<?> cls;
            try {
                cls = Class.forName(className);
                if (ThirdAssistPlatform.class.isAssignableFrom(cls)) {
                    classes.add(cls);
                }
            } catch (Exception e) {
            }
        }
        return classes;
    }

}
