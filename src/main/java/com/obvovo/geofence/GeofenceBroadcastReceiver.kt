/*
 * Turns geofence transition broadcasts into user notifications. onReceive decodes the event and
 * skips it on error. For an enter or exit transition, it builds a notification from string
 * resources through buildNotification and posts it with showNotification. Tapping the notification
 * opens SplashNavigatorImpl. An exit transition also asks the injected geofence manager to stop
 * monitoring.
 */
package com.obvovo.geofence

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.obvovo.AndroidDependencyInjector
import com.obvovo.R
import com.obvovo.navigator.SplashNavigatorImpl
import java.util.Random

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        GeofencingEvent.fromIntent(intent).takeUnless(GeofencingEvent::hasError)?.let { event ->
            when (event.geofenceTransition) {
                Geofence.GEOFENCE_TRANSITION_ENTER -> {
                    val title = context!!.getString(R.string.sah_enter_notification_title)
                    val body = context.getString(R.string.sah_enter_notification_body)
                    buildNotification(context, title, body).let { notification ->
                        showNotification(context, notification)
                    }
                }
                Geofence.GEOFENCE_TRANSITION_EXIT -> {
                    val title = context!!.getString(R.string.sah_exit_notification_title)
                    val body = context.getString(R.string.sah_exit_notification_body)
                    buildNotification(context, title, body).let { notification ->
                        showNotification(context, notification)
                    }
                    // Leaving the area ends monitoring, and the completion callback is left empty.
                    AndroidDependencyInjector.getInstance().geofenceManager().stopMonitoring {
                        // The result is ignored
                    }
                }
            }
        }
    }

    private fun buildNotification(context: Context, title: String, body: String): Notification {
        val splashIntent = Intent(context, SplashNavigatorImpl::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one
        // PendingIntent. FLAG_IMMUTABLE is required from API 31 on.
        val pendingIntent = PendingIntent.getActivity(context, 0, splashIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // On API 26 and later, the notification is shown only if a channel with this id has been
        // created.
        return NotificationCompat.Builder(context, "GENERIC_CHANNEL")
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setContentTitle(title)
            .setContentText(body)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
    }

    private fun showNotification(context: Context, notification: Notification) {
        // A random id keeps each notification separate, so an exit notification does not replace
        // an earlier enter notification unless the ids happen to collide.
        val notificationId = Random().nextInt()
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(notificationId, notification)
    }
}
