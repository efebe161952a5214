/*
 * Keeps an ongoing foreground notification in step with whether waves are active, hosting it in
 * the WaveService and rechecking through an exact alarm when a wave ends. checkNotifications
 * queues a NotificationTask on the executor. That task either calls startForeground or tears
 * everything down with stopForeground and cancelAlarm. startForeground in turn queues the
 * alarm-scheduling task when the flag first turns on. The shared state is the nullable service
 * reference, the foregroundActive flag and the cached alarm PendingIntent, and executor tasks both
 * read and write it.
 */
package app.core2;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.obvovo.R;
import com.obvovo.navigator.MainNavigatorImpl;
import com.obvovo.receivers.NotificationCheckerAlarmReceiver;
import com.obvovo.services.realtime.WaveService;

import app.concurrent.AppExecutor;
import app.concurrent.DefaultAppExecutor;
import app.di.AppComponent;
import app.di.ComponentFactory;
import app.logging.Logger2;
import app.usecase.UnreadCounter;

public class WaveNotificationManager {

    /**
     * A single process-wide instance, created lazily by getInstance; the context passed by the
     * first caller is kept for the instance's whole lifetime.
     */
    public static WaveNotificationManager instance;
    /**
     * Assigned from outside this class. While it is null, active waves cannot be shown, and
     * NotificationTask tears everything down.
     */
    @Nullable public WaveService waveService;
    @NonNull public final WaveHelper waveRepository;
    @NonNull public final Logger2 logger;
    /**
     * NotificationTask falls back to this counter for the active-wave count when no service is
     * set.
     */
    @NonNull public final UnreadCounter unreadCounter = AppComponent.getInstance().createContactStore();
    @NonNull public final Context context;
    @NonNull public final AppExecutor taskExecutor;
    public PendingIntent alarmIntent;
    /**
     * True from startForeground until stopForeground. It keeps the end-of-wave alarm from being
     * scheduled again while the notification is already up.
     */
    public boolean foregroundActive;

    public static @NonNull WaveNotificationManager getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new WaveNotificationManager(context);
        }
        return instance;
    }

    /**
     * The WaveHelper gets the wave API, the dispatcher and the file cache. The same component's
     * file cache also serves as this class's logger.
     */
    public WaveNotificationManager(@NonNull Context context) {
        AppComponent app = AppComponent.getInstance();
        waveRepository = new WaveHelper(app.getWaveApi(), app.getDispatcher(), ((ComponentFactory) app).getFileCache());
        logger = AppComponent.getInstance().getFileCache();
        taskExecutor = DefaultAppExecutor.Companion.getInstance();
        this.context = context;
    }

    /**
     * Uses id 1234, the same id NotificationTask uses for refreshing, so both act on one
     * notification. The info line is logged even when the service is null.
     */
    public final void startForeground() {
        if (waveService != null) {
            waveService.startForeground(1234, buildNotification(context));
        } else {
            logger.error("OutgoingNotification", "mWaveService (2) is null!", null);
        }
        logger.info("OutgoingNotification", "Showing notification for wave service 1234");
        // Only the change into the foreground queues action 1, which schedules the alarm for the
        // current wave's end.
        if (!foregroundActive) {
            foregroundActive = true;
            taskExecutor.executeOffMainThread(new NotificationTask(this, 1));
        }
    }

    /**
     * Only clears the flag and logs; this method does not itself remove the notification.
     */
    public final void stopForeground() {
        if (foregroundActive) {
            foregroundActive = false;
            logger.info("OutgoingNotification", "Removing foreground notification");
        }
    }

    /**
     * Returns at once. The wave count and any start, refresh or teardown happen later on the
     * executor.
     */
    public void checkNotifications() {
        logger.debug("OutgoingNotification", "Checking notifications…");
        // Get the latest info about active waves
        taskExecutor.executeOffMainThread(new NotificationTask(this, 0));
    }

    public final Notification buildNotification(Context context) {
        Notification result;
        // API 26 and later need a channel id, so the platform builder is used with one. Older
        // versions use the compat builder with no channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setAutoCancel(false).setSmallIcon(R.drawable.ic_notification).setOngoing(true).setContent(buildRemoteViews()).setChannelId("WAVE_ACTIVE_NOTIFICATION_CHANNEL").setTicker(this.context.getString(R.string.app_name));
            Intent notificationIntent = new Intent(context, MainNavigatorImpl.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Tapping opens the main screen and clears any activities above it. FLAG_IMMUTABLE is
            // added only on this branch.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            result = builder.build();
        } else { // build normal notification
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setAutoCancel(false).setSmallIcon(R.drawable.ic_notification).setOngoing(true).setContent(buildRemoteViews()).setTicker("Wave active");
            Intent notificationIntent = new Intent(context, MainNavigatorImpl.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            result = builder.build();
        }
        return result;
    }

    /**
     * Puts the sharing-location string into the title view of the custom layout. A new RemoteViews
     * is built for each notification.
     */
    public final RemoteViews buildRemoteViews() {
        RemoteViews view = null;
        String text = context.getResources().getString(R.string.notification_sharing_location);
        view = new RemoteViews(context.getPackageName(), R.layout.notification_wave_active);
        view.setTextViewText(R.id.title, text);
        return view;
    }

    /**
     * Built once and cached. Request code 54321 makes cancelAlarm match the same PendingIntent
     * that the scheduling code used.
     */
    public final PendingIntent getAlarmIntent() {
        if (alarmIntent == null) {
            Intent intent = new Intent(context, NotificationCheckerAlarmReceiver.class);
            alarmIntent = PendingIntent.getBroadcast(context, 54321, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        return alarmIntent;
    }

    public final void cancelAlarm() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(getAlarmIntent());
        }
        // Clearing the cache makes the next getAlarmIntent call build a fresh PendingIntent.
        alarmIntent = null;
    }
}
