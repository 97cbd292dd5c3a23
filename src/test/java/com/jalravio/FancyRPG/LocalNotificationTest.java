/*
 * Checks, under Robolectric, the path a local notification takes: registerNotification schedules a
 * wake-up alarm through AlarmManager, AlarmReceiver turns the fired alarm's intent into a posted
 * Notification, and opening FancyRPG with that notification's tap intent hands its userInfo JSON
 * to the native handler that ShadowNatives records. setUp runs before every test and gives each
 * test a fresh start, so the tests depend on no order among themselves. The alarm and notification
 * managers are read through Robolectric shadows, so nothing is really scheduled or shown.
 */
package com.jalravio.FancyRPG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.tencent.tmgp.fancyrpg.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ShadowFancyRPG shadow replaces FancyRPG's static notification handlers, so creating the
 * activity in the tap test adds an entry to ShadowNatives.calls instead of calling into the
 * engine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNatives.ShadowFancyRPG.class})
public class LocalNotificationTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        LocalNotification.initinlize(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // calls is static and shared by every test, so it is emptied after setup; an entry left
        // from another test would break the exact single-entry list the tap test expects.
        ShadowNatives.calls.clear();
    }

    // Builds the string map that registerNotification takes, with fireDate in seconds, as the
    // first test shows: "1600000000" becomes a trigger time of 1600000000000 ms. userInfo is
    // {"gift":<badge>}, so the tap test can tell which notification's data arrived. A null body or
    // title goes into the map as null.
    private static Map<String, String> notify(String fireDate, String badge, String body, String title) {
        Map<String, String> map = new HashMap<>();
        map.put("fireDate", fireDate);
        map.put("badgeNumber", badge);
        map.put("alertBody", body);
        map.put("alertAction", title);
        map.put("userInfo", "{\"gift\":" + badge + "}");
        return map;
    }

    // The intent held by the alarm's PendingIntent, which is the one AlarmReceiver is handed when
    // the alarm fires.
    private Intent alarmIntent(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void registerSetsOneWakeUpAlarmPerBadgeAndClearCancelsThem() {
        // Two registrations share badge 3 and one uses badge 4, yet only two alarms are expected:
        // one alarm per badge number, with a later registration for a badge taking the place of
        // the earlier one.
        LocalNotification.registerNotification(notify("1500000000", "3", "body", "title"));
        LocalNotification.registerNotification(notify("1600000000", "3", "again", "title"));
        LocalNotification.registerNotification(notify("1700000000", "4", "other", null));

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The expected alarm carries the second badge-3 registration's date (1600000000 s, so
        // 1600000000000 ms) and its body "again", which shows that re-registering a badge replaces
        // its alarm's time and extras.
        ShadowAlarmManager.ScheduledAlarm first = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.type);
        assertEquals(1600000000000L, first.triggerAtTime);
        Intent intent = alarmIntent(first);
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("localnotification.action", intent.getAction());
        assertEquals("again", intent.getStringExtra("alertBody"));
        assertEquals(3, intent.getIntExtra("badgeNumber", 0));

        // Both remaining alarms, badge 3 and badge 4, must be gone after this single call.
        LocalNotification.clearAllNotification();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedAlarmPostsTheNotificationAndItsTapReachesTheLocalHandler() {
        // Badge 7 is fired by hand through AlarmReceiver. The alarms are then cleared and badge 8
        // is registered and fired, so two notifications exist before the checks run.
        LocalNotification.registerNotification(notify("1500000000", "7", "Your energy is full", null));
        new AlarmReceiver().onReceive(app, alarmIntent(alarms.getNextScheduledAlarm()));
        LocalNotification.clearAllNotification();
        LocalNotification.registerNotification(notify("1500000001", "8", "A gift arrived", null));
        new AlarmReceiver().onReceive(app, alarmIntent(alarms.getNextScheduledAlarm()));

        // The notification is looked up by id 7, its badge number. The title is expected to be the
        // fixed app title even though alertAction is null.
        Notification n = notifications.getNotification(7);
        assertEquals("腹黑Q神传", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your energy is full", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        // the later notification leaves this one's tap alive
        assertFalse(shadowOf(n.contentIntent).isCanceled());
        // The tap must open FancyRPG itself. Its saved intent is the one the activity is created
        // with below.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FancyRPG.class.getName(), tap.getComponent().getClassName());

        // Exactly one entry is expected, holding badge 7's own userInfo. The later badge-8
        // notification must neither add a call nor change the data behind 7's tap.
        Robolectric.buildActivity(FancyRPG.class, tap).create();
        assertEquals(Collections.singletonList("local({\"gift\":7})"), ShadowNatives.calls);
    }

    @Test
    public void alarmWithoutBodyOrWithAnotherActionPostsNothing() {
        // A null alertBody under the right action is fired first. The same intent is then given a
        // body but a different action. Each case alone must post nothing.
        LocalNotification.registerNotification(notify("1500000000", "2", null, "title"));
        Intent intent = alarmIntent(alarms.getNextScheduledAlarm());
        new AlarmReceiver().onReceive(app, intent);
        intent.putExtra("alertBody", "body");
        new AlarmReceiver().onReceive(app, intent.setAction("other.action"));
        // size 0 covers both receives. The lookup by badge 2 shows that no notification was posted
        // under that id either.
        assertEquals(0, notifications.size());
        assertNull(notifications.getNotification(2));
    }
}
