/*
 * Schedules and cancels the one-shot alarms that AlarmReceiver turns into notifications.
 * initinlize must run first to store the application context and AlarmManager that both other
 * methods use. registerNotification packs a string map into a broadcast intent keyed by its badge
 * number, and clearAllNotification cancels alarms by rebuilding matching intents.
 */
package com.jalravio.FancyRPG;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class LocalNotification {
    public static final String TAG = LocalNotification.class.getSimpleName();

    private static AlarmManager mAlarmManager;
    private static Context mAppContext;

    public static void initinlize(Context appContext) {
        Log.d(TAG, "initinlize");
        mAppContext = appContext;
        mAlarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
    }

    public static void registerNotification(Map<String, String> notifyMap) {
        String fireDate = notifyMap.get("fireDate");
        String alertBody = notifyMap.get("alertBody");
        String alertAction = notifyMap.get("alertAction");
        String soundName = notifyMap.get("soundName");
        String badgeNumber = notifyMap.get("badgeNumber");
        String userInfo = notifyMap.get("userInfo");

        Log.d(TAG, "registerNotification,body:" + alertBody + " userinfo:" + userInfo);

        // Parsed before anything is scheduled, so a missing or non-numeric badgeNumber throws and
        // no alarm is set.
        int badgeNumInt = Integer.parseInt(badgeNumber);

        Intent intent = new Intent(mAppContext, AlarmReceiver.class);
        intent.setAction("localnotification.action");

        intent.putExtra("alertBody", alertBody);
        intent.putExtra("alertAction", alertAction);
        intent.putExtra("soundName", soundName);
        intent.putExtra("badgeNumber", badgeNumInt);
        intent.putExtra("userInfo", userInfo);

        // The badge number is the request code; a second registration with the same number matches
        // this PendingIntent, FLAG_UPDATE_CURRENT swaps in the new extras, and set replaces the
        // earlier alarm.
        PendingIntent pendIntent = PendingIntent.getBroadcast(mAppContext, badgeNumInt, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // fireDate is read as seconds since the epoch; the long multiply gives RTC milliseconds
        // without int overflow, e.g. "1500" becomes 1500000.
        long startDate = Integer.parseInt(fireDate) * 1000L;

        mAlarmManager.set(AlarmManager.RTC_WAKEUP, startDate, pendIntent);
    }

    public static void clearAllNotification() {
        Log.d(TAG, "clearAllNotification");

        // Cancel matches on component, action and request code but not extras, so this removes
        // alarms registered with badge numbers 0 to 29; any other number stays scheduled.
        for (int i = 0; i < 30; ++i) {
            Intent intent = new Intent(mAppContext, AlarmReceiver.class);
            intent.setAction("localnotification.action");

            PendingIntent pendIntent = PendingIntent.getBroadcast(mAppContext, i, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            mAlarmManager.cancel(pendIntent);
        }
    }
}
