/*
 * Turns an alarm broadcast built by LocalNotification.registerNotification into a status-bar
 * notification. Broadcasts whose action is not the local-notification action are logged and
 * ignored, and so are those without an alert body. The badge number extra is both the notification
 * id and the request code of the tap intent, so a later alarm with the same number replaces the
 * earlier notification. Tapping it starts FancyRPG with the alarm's user info and a "local" source
 * tag, which processNotificationUserInfo reads.
 */
package com.jalravio.FancyRPG;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tencent.tmgp.fancyrpg.R;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String TAG = AlarmReceiver.class.getSimpleName();
    private NotificationManager mNotificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received alarm msg");

        // The constant is on the left of equals, so a null action lands in this branch instead of
        // throwing.
        if (!"localnotification.action".equals(intent.getAction())) {
            Log.d(TAG, "unknow action ");
            Log.d(TAG, intent.getAction());
            return;
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context.getApplicationContext());
        String alertBody = intent.getStringExtra("alertBody");
        String alertTitle = intent.getStringExtra("alertAction");
        String userInfo = intent.getStringExtra("userInfo");
        // Defaults to 0 when the extra is absent, so all such alarms share notification id 0 and
        // replace one another.
        int badgeNumber = intent.getIntExtra("badgeNumber", 0);
        if (alertTitle == null) {
            alertTitle = "腹黑Q神传";
        }

        // With no body, no notification is posted and nothing else happens.
        if (alertBody != null) {
            Log.d(TAG, "onReceive local notification,body:" + alertBody + " userInfo:" + userInfo);

            Resources res = context.getApplicationContext().getResources();

            mBuilder.setContentTitle(alertTitle);
            mBuilder.setContentText(alertBody);
            mBuilder.setTicker(alertBody);
            mBuilder.setSmallIcon(R.drawable.icon);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.icon));
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setAutoCancel(true);
            // DEFAULT_ALL supplies the default sound, vibration and lights; the soundName extra is
            // not read here.
            mBuilder.setDefaults(Notification.DEFAULT_ALL);

            Intent resultIntent = new Intent(context.getApplicationContext(), FancyRPG.class);
            // SINGLE_TOP hands a tap to a FancyRPG already on top through onNewIntent, which calls
            // setIntent so the next onResume sees these extras.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
            resultIntent.putExtra("userInfo", userInfo);
            resultIntent.putExtra("from", "local");
            // The request code is the notification id. FLAG_CANCEL_CURRENT drops only the
            // PendingIntent of the notification this one replaces, so the extras are this alarm's.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(
                    context.getApplicationContext(), badgeNumber, resultIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT);

            mBuilder.setContentIntent(resultPendingIntent);

            mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(badgeNumber, mBuilder.build());
        }
    }
}
