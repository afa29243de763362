/*
 * Shares configuration, login session and init outcome through public static fields that other SDK
 * classes read and write, and manages a process-wide crash handler. onCreate installs the handler
 * once and remembers whichever default handler was there before. onDestroy removes it only if it
 * is still the default, then forgets both. The handler runs on the crashing thread, records the
 * stack trace, time and network type, and then passes the exception on to the earlier handler when
 * there was one.
 */
package com.valrovan.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.valrovan.reportsdk.util.AndroidUtil;
import com.valrovan.sdk.logic.CollectInfoManager;
import com.valrovan.sdk.vo.InitResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Settings and session state shared across the SDK.
 */
public class FusionSdkContext {
    public static Activity initContext;
    public static String host, language, channel, source, fusionAppKey, fusionAppId, lnAppId, fusionVer, fusionAdVer,
            gameId, serverId, lnVerGame, lnVerFusion, lnVerOfficial, lnVerPush, lnVerChannel, lnVerPackageTime,
            lnVerPatchTime, lnSourceMd5, clound_game;
    /** Base URL of the platform and report servers, from channel.properties' ln_server_url. */
    public static String serverUrl;
    public static InitResult initResult;
    public static boolean isLoginning, isNotAutoLogin, forceDefaultPlatformPay;
    public static String curUserId, curAccount, curToken, certMsg, rebate_tk, ipInfo;
    public static long expireTime;

    private static Thread.UncaughtExceptionHandler sPrevHandler;
    private static Thread.UncaughtExceptionHandler sCrashHandler;

    /**
     * Init counts as successful once some code stores a non-null InitResult here; nothing in this
     * class sets it.
     */
    public static boolean isInitSucc() {
        return initResult != null;
    }

    /**
     * Saves an uncaught exception as a crash log (uploaded at the next init), then hands it to the previous handler.
     */
    public static synchronized void onCreate(Activity activity) {
        // A second call while installed does nothing, so repeated onCreate calls never chain the
        // handler to itself.
        if (sCrashHandler != null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        sPrevHandler = prev;
        sCrashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // Catching Throwable keeps a failure while saving from stopping the hand-off to
                // the earlier handler below.
                try {
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    // Locale.US keeps the digits ASCII whatever the device locale.
                    String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                    CollectInfoManager.getInstance().saveBugInfo(context, sw.toString(), time, AndroidUtil.getNetWorkType(context));
                } catch (Throwable ignored) {
                }
                if (prev != null) {
                    prev.uncaughtException(t, e);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(sCrashHandler);
    }

    public static synchronized void onDestroy(Activity activity) {
        if (sCrashHandler == null) {
            return;
        }
        // If another handler was installed over ours, it is left in place and only our references
        // are dropped.
        if (Thread.getDefaultUncaughtExceptionHandler() == sCrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(sPrevHandler);
        }
        sCrashHandler = null;
        sPrevHandler = null;
    }
}
