/*
 * Runs repeated, delayed callbacks for each trade number on background java.util.Timer threads,
 * and lets callers stop one of them or all of them. A single shared instance keeps a map from each
 * trade number to its Timer. start replaces any timer already stored under that key, cancel stops
 * and removes one, and destroy stops every timer and clears the shared instance, so the next
 * getInstance builds a fresh map.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ReportRetryManager {

    private static final String TAG = ReportRetryManager.class.getSimpleName();

    private Activity mActivity;

    /**
     * The field is static, but the constructor resets it and destroy sets it to null, so it lasts
     * only as long as the current instance.
     */
    private static HashMap<String, Timer> mTimerMap;

    private static ReportRetryManager mInstance;

    public static ReportRetryManager getInstance() {
        if (mInstance == null) {
            mInstance = new ReportRetryManager();
        }
        return mInstance;
    }


    private ReportRetryManager() {
        mTimerMap = new HashMap<>();
    }

    public interface ScheduleListener {
        void schedule();
    }
    /**
     * 开启定时器轮询
     */
    public void start(final String tradeNo,
                      long period,
                      final int runTimes,
                      final ScheduleListener listener) {

        Log.d(TAG, "start:"+tradeNo);
        // Starting again with the same trade number stops the old timer first, so at most one
        // timer runs for each key.
        cancel(tradeNo);
        Timer timer = new Timer();
        mTimerMap.put(tradeNo, timer);
        // This is a fixed-delay schedule: the first run comes after period ms and each later run
        // period ms after the previous one, and the listener runs on the Timer's own thread.
        timer.schedule(new TimerTask() {
            int count = 0;
            @Override
            public void run() {
                Log.d(TAG, "schedule");
                // With runTimes 3 the listener fires on counts 0, 1 and 2, and the fourth run
                // cancels the timer. The timer stays in the map until cancel or destroy removes
                // it.
                if(count < runTimes) {
                    listener.schedule();
                } else {
                    timer.cancel();
                }
                count++;
            }

        }, period, period);
    }

    public void cancel(String tradeNo) {
        if (mTimerMap != null) {
            Timer timer = mTimerMap.get(tradeNo);
            if (timer != null) {
                timer.cancel();
            }
            Log.d(TAG, "cancel:"+tradeNo);
            mTimerMap.remove(tradeNo);
        }
    }

    public void destroy() {
        if (mTimerMap != null) {
            Log.d(TAG, "destroy all:");
            Iterator<Map.Entry<String, Timer>> iterator = mTimerMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Timer timer = iterator.next().getValue();
                timer.cancel();
                iterator.remove();
            }
            mTimerMap = null;
            mInstance = null;
        }
    }
}
