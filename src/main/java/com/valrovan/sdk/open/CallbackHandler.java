/*
 * Holds the game's user and compat listeners in static fields and hands SDK events to them on the
 * main thread. Platform code calls the static dispatch methods from any thread. Each dispatch
 * reads the current listener once and drops the event if none is set; otherwise it runs or posts
 * the call through onUiThread. Init, exit and charge listeners are not stored here but passed with
 * each platform call.
 */
package com.valrovan.sdk.open;

import android.os.Handler;
import android.os.Looper;

import com.valrovan.sdk.vo.PayResult;

import org.json.JSONObject;

/**
 * The game's listeners. Login, logout and compat results reach the listeners set here on the UI thread.
 */
public class CallbackHandler {

    public interface OnInitListener {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public interface OnExitListener {
        void onGameExit();

        void onChannelExit();
    }

    public interface OnChargeListener {
        void onSuccess(PayResult payResult);

        void onFailure(int code, String msg);
    }

    public interface OnVerifiMobileListener {
        void onSuccess();

        void onFailure(int code, String msg);
    }

    public interface OnUserListener {
        void onLoginSuccess(String uid, String userName, String loginToken);

        void onLoginFailure(int code, String msg);

        void onLogoutSuccess();
    }

    public interface OnCompatListener {
        /** data may be null. */
        void onCallback(String channel, String source, String method, JSONObject data);
    }

    /**
     * Volatile, so a listener set on one thread is seen by dispatches on another. Setting null
     * stops delivery, and events sent while no listener is set are lost rather than queued.
     */
    private static volatile OnUserListener sUserListener;
    private static volatile OnCompatListener sCompatListener;

    public static void setUserListener(OnUserListener listener) {
        sUserListener = listener;
    }

    public static void setCompatListener(OnCompatListener listener) {
        sCompatListener = listener;
    }

    /** Runs at once on the UI thread, else posts there. */
    private static void onUiThread(Runnable r) {
        // On the main thread the listener runs before the dispatch method returns; from any other
        // thread it runs later, after the dispatch method has already returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    public static void onLoginSuccess(final String uid, final String userName, final String loginToken) {
        // Read once into a local, so the posted call uses the listener present at dispatch time,
        // even if it is replaced or cleared before the main thread runs it.
        final OnUserListener l = sUserListener;
        if (l != null) {
            onUiThread(new Runnable() {
                @Override
                public void run() {
                    l.onLoginSuccess(uid, userName, loginToken);
                }
            });
        }
    }

    public static void onLoginFailure(final int code, final String msg) {
        final OnUserListener l = sUserListener;
        if (l != null) {
            onUiThread(new Runnable() {
                @Override
                public void run() {
                    l.onLoginFailure(code, msg);
                }
            });
        }
    }

    public static void onLogoutSuccess() {
        final OnUserListener l = sUserListener;
        if (l != null) {
            onUiThread(new Runnable() {
                @Override
                public void run() {
                    l.onLogoutSuccess();
                }
            });
        }
    }

    public static void compatCallback(final String channel, final String source, final String method, final JSONObject data) {
        final OnCompatListener l = sCompatListener;
        if (l != null) {
            onUiThread(new Runnable() {
                @Override
                public void run() {
                    l.onCallback(channel, source, method, data);
                }
            });
        }
    }
}
