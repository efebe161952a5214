/*
 * Sends two heartbeat broadcasts, either directly through sendHeartbeats or each time this
 * receiver fires. scheduleHeartbeats sets a repeating alarm that targets this same receiver, and
 * onReceive sends the same pair of intents.
 */
package com.obvovo.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class FirebaseHeartbeatReceiver extends BroadcastReceiver {
    public static final Intent mcsHeartbeatIntent = new Intent("com.google.android.intent.action.MCS_HEARTBEAT");
    public static final Intent gtalkHeartbeatIntent = new Intent("com.google.android.intent.action.GTALK_HEARTBEAT");

    public static void sendHeartbeats(Context context) {
        context.sendBroadcast( mcsHeartbeatIntent );
        context.sendBroadcast( gtalkHeartbeatIntent );
    }

    public static void scheduleHeartbeats(Context context) {
        try {
            Intent intent = new Intent("com.obvovo.firebase.intent.action.SEND_HEARTBEATS",null,context,FirebaseHeartbeatReceiver.class);
            // Request code 0 and this exact action and component identify the alarm, so the cancel
            // below finds any alarm set by an earlier call.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,0,intent,PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Clearing the earlier alarm first means repeated calls leave one schedule rather than
            // stacking several.
            alarmManager.cancel(pendingIntent);
            long now = SystemClock.elapsedRealtime();
            // 1000 * 60 * 5 = 300000 ms. The first run comes one interval after now and then
            // roughly every interval. The system may shift inexact alarms, and the wakeup type
            // wakes the device.
            long fiveMinutes = 1000 * 60 * 5;
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + fiveMinutes, fiveMinutes, pendingIntent );
        }
        catch ( IllegalStateException e ) {
            // the alarm could not be scheduled; heartbeats are skipped
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast( mcsHeartbeatIntent );
        context.sendBroadcast( gtalkHeartbeatIntent );
    }
}
