/*
 * Checks that the SDK forwards activity lifecycle calls to the default platform, the third-party
 * platform and every assist platform, using recorders swapped in by reflection. It also checks
 * that a game with no metadata loads no assist platforms and that exit reaches the game.
 */
package com.valrovan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.valrovan.sdk.common.ThirdAssistPlatform;
import com.valrovan.sdk.logic.AssistSdkManager;
import com.valrovan.sdk.platform.ValroVanPlatform;

import org.junit.Test;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LifecycleJobTest extends SdkTestBase {

    /**
     * Shared by every recorder and the proxy, so one list shows the call order across all three
     * targets.
     */
    private final List<String> calls = new ArrayList<>();

    /** Records the lifecycle calls a platform gets. */
    private class Rec extends ValroVanPlatform {
        /**
         * Prefix for each recorded call, such as "default onStop", telling the platforms apart.
         */
        private final String who;

        Rec(String who) {
            this.who = who;
        }

        private void rec(String method) {
            calls.add(who + " " + method);
        }

        @Override public void onCreate(Activity a) { rec("onCreate"); }
        @Override public void onStart(Activity a) { rec("onStart"); }
        @Override public void onRestart(Activity a) { rec("onRestart"); }
        @Override public void onResume(Activity a) { rec("onResume"); }
        @Override public void onPause(Activity a) { rec("onPause"); }
        @Override public void onStop(Activity a) { rec("onStop"); }
        @Override public void onDestroy(Activity a) { rec("onDestroy"); }
        @Override public void onNewIntent(Intent i) { rec("onNewIntent"); }
        @Override public void onActivityResult(int r, int c, Intent d) { rec("onActivityResult"); }
        @Override public void onRequestPermissionsResult(int r, String[] p, int[] g) { rec("onRequestPermissionsResult"); }
        @Override public void onConfigurationChanged(Configuration c) { rec("onConfigurationChanged"); }
        @Override public void onSaveInstanceState(Bundle b) { rec("onSaveInstanceState"); }
    }

    /**
     * Reads a field declared on the target's own class only; inherited fields are not found by
     * getDeclaredField.
     */
    private static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    private static void setField(Object target, String name, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void lifecycleReachesBothPlatformsAndEveryAssistPlatform() throws Exception {
        // Kept to prove later that the lifecycle run installed a different default crash handler.
        Thread.UncaughtExceptionHandler crashLog = Thread.getDefaultUncaughtExceptionHandler();
        // Replaces both platforms inside the SDK's agent so the recorders get the forwarded calls.
        Object agent = field(activity.sdk, "mAgent");
        setField(agent, "mDefaultPlatform", new Rec("default"));
        setField(agent, "mThridPartyPlatform", new Rec("third"));
        ((Map<String, ThirdAssistPlatform>) field(AssistSdkManager.getInstance(activity), "mPlatforms")).put("rec",
                (ThirdAssistPlatform) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ThirdAssistPlatform.class},
                        (proxy, m, args) -> {
                            // Records every interface method the SDK calls on the assist platform,
                            // under its method name.
                            calls.add("assist " + m.getName());
                            // getTag must answer "rec", matching the map key; every other method
                            // returns null.
                            return "getTag".equals(m.getName()) ? "rec" : null;
                        }));

        // onCreate is called on the SDK directly; the controller calls below go through the
        // activity, which is expected to forward them.
        activity.sdk.onCreate(activity);
        controller.pause().stop().restart().resume().newIntent(new Intent());
        activity.sdk.onActivityResult(1, Activity.RESULT_OK, new Intent());
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onConfigurationChanged(new Configuration());
        controller.saveInstanceState(new Bundle());
        activity.sdk.onDestroy(activity);
        // The default uncaught-exception handler must have been replaced during the run.
        assertNotSame(crashLog, Thread.getDefaultUncaughtExceptionHandler());

        // Each of these ten methods must reach all three targets.
        for (String m : new String[]{"onCreate", "onStart", "onRestart", "onResume", "onPause", "onStop", "onDestroy",
                "onNewIntent", "onActivityResult", "onRequestPermissionsResult"}) {
            for (String who : new String[]{"default", "third", "assist"}) {
                assertTrue(who + " " + m + " in " + calls, calls.contains(who + " " + m));
            }
        }
        // Configuration changes and saved state are only checked on the third-party platform.
        assertTrue(calls.contains("third onConfigurationChanged"));
        assertTrue(calls.contains("third onSaveInstanceState"));
    }

    @Test
    public void aGameWithoutMetaDataLoadsNoAssistPlatform() throws Exception {
        // Removing the metadata and recreating the manager singleton makes it re-read the package
        // info and find no platforms.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        resetSingletons(AssistSdkManager.class.getName());
        assertTrue(((Map<?, ?>) field(AssistSdkManager.getInstance(activity), "mPlatforms")).isEmpty());
    }

    @Test
    public void exitTellsTheGame() {
        initSdk();
        // Exit after init must reach the game's exit listener with onGameExit.
        activity.sdk.valroVanExit(activity, activity.exitListener);
        callback("exit onGameExit");
    }
}
