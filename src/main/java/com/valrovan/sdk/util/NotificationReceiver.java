/*
 * Runs the daily notification as a chain of one-shot alarms. schedule sets an alarm for the next
 * push time in the range. When it fires, onReceive posts the notification if today is in range,
 * then calls schedule again from the next midnight. Title and content form the request code, so
 * scheduling the same pair again replaces the pending alarm and the shown notification.
 */
package com.valrovan.sdk.util;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Fired by the alarm AndroidUtil.setNotification sets: posts the notification while today lies in
 * [start, end] and sets the alarm again for the next day.
 */
public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Bundle keys shared with AndroidUtil.setNotification; START and END are epoch ms, PUSH is ms
     * after midnight.
     */
    static final String TITLE = "title", CONTENT = "content", START = "start", END = "end", PUSH = "push";
    private static final String CHANNEL_ID = "ln_fusion_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        if (data == null) {
            return;
        }
        long today = day(System.currentTimeMillis(), 0);
        if (today >= day(data.getLong(START), 0) && today <= day(data.getLong(END), 0)) {
            post(context, data);
        }
        // Scheduling from tomorrow's midnight keeps the chain going even on a day before the
        // range, until schedule finds the range over.
        schedule(context, data, day(today, 1));
    }

    /** Sets the alarm for the first push time at or after from that lies in the range; none once it is over. */
    static void schedule(Context context, Bundle data, long from) {
        long push = data.getLong(PUSH);
        long day = day(Math.max(from, data.getLong(START)), 0);
        // Example: with push 72000000 (20:00) and from at 21:00 on a day in range, today's 20:00
        // has passed, so the alarm goes to 20:00 the next day. A from at midnight never moves.
        if (day + push < from) {
            day = day(day, 1);
        }
        // Stops the chain once the chosen day is after END's day; no alarm is left set.
        if (day > day(data.getLong(END), 0)) {
            return;
        }
        Intent intent = new Intent(context, NotificationReceiver.class).putExtras(data);
        PendingIntent pi = PendingIntent.getBroadcast(context, requestCode(data), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, day + push, pi);
    }

    private static void post(Context context, Bundle data) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a channel is required; creating one with the same id again does not
            // add a second.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notice", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        // Uses a system icon when the app declares none.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(data.getString(TITLE)).setContentText(data.getString(CONTENT)).setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify(requestCode(data), builder.build());
    }

    private static int requestCode(Bundle data) {
        return (data.getString(TITLE) + "\n" + data.getString(CONTENT)).hashCode();
    }

    /** Local midnight of the day of ms, moved by addDays days. */
    private static long day(long ms, int addDays) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Adding calendar days keeps local midnight across daylight-saving changes, where adding
        // 24 hours would not.
        c.add(Calendar.DAY_OF_MONTH, addDays);
        return c.getTimeInMillis();
    }
}
