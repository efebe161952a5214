/*
 * Runs a contact sync on every start. At most once per 90-minute window it also records the sync
 * time, sends an analytics screen view, sets a repeating alarm that rebroadcasts to
 * SyncContactReceiver, and starts a one-shot timer for the daily task. The timer thread runs the
 * daily task only when an earlier daily time exists, 24 hours have passed and Wi-Fi is up. The
 * first timer run only records the time.
 */
package com.obvovo.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obvovo.AnalyticsProvider;
import com.obvovo.di.ServiceLocator;
import com.obvovo.manager.ContactSyncManager;
import com.obvovo.receiver.SyncContactReceiver;
import com.obvovo.storage.AppStorage;
import com.obvovo.utils.NetworkUtils;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class SyncContactService extends IntentService {
    /**
     * 90 minutes, 5,400,000 ms.
     */
    private final int syncIntervalMs = 90 * 60 * 1000;
    /**
     * 86,400,000 ms, which still fits in an int.
     */
    private final int dailyIntervalMs = 24 * 60 * 60 * 1000;
    /**
     * 91 minutes, 5,460,000 ms. Being a minute longer than the gate, an alarm firing on schedule
     * passes the 90-minute check.
     */
    private final int repeatIntervalMs = syncIntervalMs + 1000 * 60;

    private ContactSyncManager contactSyncer;

    public SyncContactService() {
        super("SyncContactService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long lastSync = AppStorage.getLastContactSync(this);
        // 0 means no sync recorded yet. A sync 100 minutes ago passes the check; one 30 minutes
        // ago skips the setup, but the sync below still runs.
        if (lastSync == 0 || System.currentTimeMillis() - lastSync >= syncIntervalMs) {
            AppStorage.setLastContactSync(this, System.currentTimeMillis());
            Tracker tracker = AnalyticsProvider.getTracker();
            tracker.setScreenName("com.obvovo.BackgroundSync");
            tracker.send(new HitBuilders.ScreenViewBuilder().setNewSession().build());

            scheduleAlarm();
            scheduleTimer();
        }
        runSync();
    }

    private void runSync() {
        if (contactSyncer == null) {
            contactSyncer = ServiceLocator.getInstance().getContactSyncManager();
        }
        contactSyncer.sync();
    }

    private void scheduleAlarm() {
        Context context = getBaseContext();
        // Retrieve a PendingIntent that will perform a broadcast

        Intent alarmIntent = new Intent(context, SyncContactReceiver.class);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // The same request code 1 with FLAG_UPDATE_CURRENT gives back one matching PendingIntent,
        // so each reschedule replaces the earlier alarm rather than adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The first trigger is the current time, then every 91 minutes, inexactly.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), repeatIntervalMs, pendingIntent);
    }

    private void scheduleTimer() {
        // Read here before scheduling, so the timer compares against the value at setup time, not
        // when it fires.
        final long lastDailyRun = AppStorage.getLastDailySync(this);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                runDailySync(lastDailyRun);
            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, randomDelay());
    }

    private void runDailySync(long lastDailyRun) {
        if (lastDailyRun == 0) {
            AppStorage.setLastDailySync(this, System.currentTimeMillis());
        } else if (System.currentTimeMillis() - lastDailyRun >= dailyIntervalMs) {
            if (NetworkUtils.hasWifiConnection(this)) {
                ServiceLocator.getInstance().getDailyTask().run();
                AppStorage.setLastDailySync(this, System.currentTimeMillis());
            }
        }
    }

    /**
     * Random delay of about 2 to 2.5 minutes.
     */
    private int randomDelay() {
        // nextInt(29000) yields 0 to 28,999, so the delay spans 121,000 to 149,999 ms.
        return new Random().nextInt(29000) + 1000 + 120000;
    }
}
