/*
 * Measures play time on the elapsed-realtime clock and reports it in whole seconds to a listener
 * on the activity's main looper. All state lives in static fields, so there is one timer per
 * process. start sets it up, pause banks the time since the last resume and removes the pending
 * tick, resume re-posts the tick for what is left of the period, and exit drops everything. The
 * tick takes the same class lock as these methods, so its read and reset of the counters never
 * interleave with pause or resume.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.Handler;
import android.os.SystemClock;

/**
 * Online timer: calls uploadTime on the UI thread every alive seconds of play; paused while the
 * game is stopped. Every method is safe before start.
 */
public class OnlineTimeTask {

    private static Handler sHandler;
    private static Runnable sTick;
    private static long sPeriodMs;
    private static long sUsedMs;
    private static long sResumedAt;
    private static boolean sPaused;

    /**
     * Replaces a running timer. alive (seconds) <= 0 starts nothing.
     */
    public static synchronized void start(Activity activity, int alive, final OnlineTimeManager.TimeoutListener listener) {
        // Runs first so an older tick is removed and no longer matches sTick.
        exit();
        if (alive <= 0 || listener == null) {
            return;
        }
        final Handler handler = new Handler(activity.getMainLooper());
        sHandler = handler;
        sPeriodMs = alive * 1000L;
        sUsedMs = 0;
        sResumedAt = SystemClock.elapsedRealtime();
        sTick = new Runnable() {
            @Override
            public void run() {
                long now = SystemClock.elapsedRealtime();
                long used;
                synchronized (OnlineTimeTask.class) {
                    // A tick from a replaced or exited timer sees a different sTick and stops
                    // without re-posting itself.
                    if (sTick != this) {
                        return;
                    }
                    // Banked time plus the current stretch: 20000 ms banked and 40500 ms since
                    // resume gives 60500, reported as 60. The spare 500 ms is lost when sUsedMs is
                    // reset.
                    used = sUsedMs + now - sResumedAt;
                    sUsedMs = 0;
                    sResumedAt = now;
                    handler.postDelayed(this, sPeriodMs);
                }
                listener.uploadTime(used / 1000);
            }
        };
        handler.postDelayed(sTick, sPeriodMs);
    }

    public static synchronized void pause() {
        if (sTick == null || sPaused) {
            return;
        }
        sPaused = true;
        sHandler.removeCallbacks(sTick);
        sUsedMs += SystemClock.elapsedRealtime() - sResumedAt;
    }

    public static synchronized void resume() {
        if (sTick == null || !sPaused) {
            return;
        }
        sPaused = false;
        sResumedAt = SystemClock.elapsedRealtime();
        // Waits only for the rest of the period. With a 60000 ms period and 45000 ms banked, the
        // wait is 15000 ms. max keeps the delay from going negative.
        sHandler.postDelayed(sTick, Math.max(0, sPeriodMs - sUsedMs));
    }

    public static synchronized void exit() {
        if (sHandler != null) {
            sHandler.removeCallbacks(sTick);
        }
        sHandler = null;
        sTick = null;
        sPaused = false;
    }
}
