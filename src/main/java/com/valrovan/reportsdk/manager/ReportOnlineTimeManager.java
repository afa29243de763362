/*
 * Shared main-thread timer: start cancels any pending run, then posts a runnable that calls the
 * listener and reposts itself.
 */
package com.valrovan.reportsdk.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Runs one listener on the main thread every period, first after one period; a new start replaces the old.
 */
public class ReportOnlineTimeManager {
    private static final String TAG = ReportOnlineTimeManager.class.getSimpleName();
    private static final ReportOnlineTimeManager INSTANCE = new ReportOnlineTimeManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public interface ScheduleListener {
        void schedule();
    }

    public static ReportOnlineTimeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Activity activity, final long periodMs, final ScheduleListener listener) {
        // Cancelling first keeps at most one chain alive per process.
        stop();
        task = new Runnable() {
            @Override
            public void run() {
                try {
                    // A throwing listener is logged and the chain goes on. The next run is posted
                    // after the listener returns, so with periodMs 60000 the runs are about 60 s
                    // apart plus the listener's own time.
                    listener.schedule();
                } catch (Exception e) {
                    Log.e(TAG, "online report failed", e);
                }
                handler.postDelayed(this, periodMs);
            }
        };
        handler.postDelayed(task, periodMs);
    }

    public synchronized void stop() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
