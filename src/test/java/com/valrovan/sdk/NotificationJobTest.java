/*
 * Checks setNotification: a daily notification is scheduled through AlarmManager at the push time
 * within the start and end dates, posted when the alarm fires and then set again for the next day.
 * A range already over schedules nothing, and a future range starts on its first day.
 */
package com.valrovan.sdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.util.NotificationReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A daily local notification between two dates at a push time. */
public class NotificationJobTest extends SdkTestBase {

    private ShadowAlarmManager alarms() {
        return shadowOf(activity.getSystemService(AlarmManager.class));
    }

    private void set(String start, String end) {
        // The push time is always 20:30 here; only the date range varies between calls.
        activity.sdk.valroVanInvokeMethod(activity, "setNotification", "{\"title\":\"Daily reward\",\"content\":\"Gems waiting\","
                + "\"startTime\":\"" + start + "\",\"endTime\":\"" + end + "\",\"pushTime\":\"20:30\"}");
    }

    @Test
    public void notificationIsScheduledAtPushTimeAndPostedWhenItFires() {
        // Taken before scheduling so the first alarm can be checked to fall within the 24 hours
        // that follow.
        long now = System.currentTimeMillis();
        set("2020-01-01", "2099-12-31");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertTrue(alarm.triggerAtTime >= now && alarm.triggerAtTime < now + 86400000L);
        // The alarm must target NotificationReceiver, which posts the notification when fired.
        assertEquals(NotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        alarms().fireAlarm(alarm);
        await("notification", () -> !shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        Notification n = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Daily reward", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Gems waiting", n.extras.getString(Notification.EXTRA_TEXT));
        // and sets itself again for the next day
        at.setTimeInMillis(now);
        at.add(Calendar.DAY_OF_MONTH, 1);
        at.set(Calendar.HOUR_OF_DAY, 20);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        assertEquals(at.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void aLaterRangeStartsOnItsFirstDayAndAnEndedOneSchedulesNothing() {
        set("2020-01-01", "2020-12-31");
        // The range ended in 2020, so no alarm is set.
        assertNull(alarms().peekNextScheduledAlarm());
        set("2098-03-01", "2098-03-02");
        // First day at midnight plus 20 h 30 min, that is (20*60+30)*60000 = 73800000 ms.
        assertEquals(AndroidUtil.changeDataToMs("2098-03-01", "yyyy-MM-dd") + (20 * 60 + 30) * 60000L,
                alarms().peekNextScheduledAlarm().triggerAtTime);
    }
}
