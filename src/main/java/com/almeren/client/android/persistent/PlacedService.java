/*
 * Runs the tracking agent in a long-lived service that holds a partial wake lock from creation to
 * destruction. onCreate acquires the lock and starts the agent, which is configured with fixed
 * intervals and the location provider. Each start command from the receiver checks how long it has
 * been since the agent was last started and restarts it after 65 minutes. onDestroy stops the
 * agent and releases the lock. startTime, set in startAgent and read in onStartCommand, is the
 * state those two share.
 */
package com.almeren.client.android.persistent;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.almeren.client.android.PlacedAgent;

/**
 * A Placed tracking service (long running).
 */
public class PlacedService extends Service {

    private PowerManager.WakeLock wakeLock;
    private PlacedAgent agent;
    private LocationProvider locationTracker;
    private static final String TAG = "PlacedService";
    /**
     * SystemClock.elapsedRealtime() of the last startAgent call. It keeps counting during deep
     * sleep, so the age check in onStartCommand includes time the device spent asleep.
     */
    private long startTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Acquires a partial wake lock every time the service is created
     */
    @Override
    public void onCreate() {
        super.onCreate();
        acquireWakeLock();
        // false keeps an agent that is already running instead of restarting it.
        startAgent(false);
        Logger.debug(TAG, (Object)"created service");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // agent stays null when startAgent found no app key.
        if (agent != null) {
            agent.stop();
        }
        releaseWakeLock();
        Logger.debug(TAG, (Object)"destroyed service");
    }

    private void acquireWakeLock() {
        try {
            final PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
            if (pm == null) {
                Logger.error(TAG, "TrackingService: Power manager not found!");
                return;
            }

            // The lock object is created once and reused, so repeated calls do not build new
            // locks.
            if (wakeLock == null) {
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                if (wakeLock == null) {
                    Logger.error(TAG, "TrackingService: Could not create wake lock (null).");
                    return;
                }
            }
            // Wake locks are reference-counted by default, so acquiring one twice would need two
            // releases. The isHeld check keeps a single hold that releaseWakeLock can undo.
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                if (!wakeLock.isHeld()) {
                    Logger.error(TAG, "TrackingService: Could not acquire wake lock.");
                }
            }
        } catch (RuntimeException e) {
            // Runtime errors are only logged, so the service keeps going without a wake lock.
            Logger.debug(TAG, "TrackingService: Caught unexpected exception: ", e.getMessage(), e);
        }
    }

    private void startAgent(boolean alwaysReStart) {

        // Reset even when there is no app key, so the age check measures from this attempt.
        startTime = SystemClock.elapsedRealtime();

        final String appKey = AppSettings.getAppKey(this);
        if (appKey == null) {
            Log.w("PlacedAgent", "No app key, can't start service");
            // No key means no agent; the service stops itself instead of idling.
            stopSelf();
        } else {

            // Creating the agent
            agent = PlacedAgent.getInstance(this, appKey);

            // Configure the intervals
            agent.setUploadInterval(24 * 60 * 60 * 1000);
            // Values are in ms: upload 86,400,000 (24 h), sample 180,000 (3 min), sync 10,800,000
            // (3 h), min 120,000 (2 min), max 600,000 (10 min). All of them fit in an int.
            agent.setSampleInterval(3 * 60 * 1000);
            agent.setSyncInterval(3 * 60 * 60 * 1000);
            agent.setMinInterval(2 * 60 * 1000);
            agent.setMaxInterval(10 * 60 * 1000);

            agent.setDebugMode(false);
            agent.setTestMode(false);
            agent.setVerboseLogging(false);

            // Set the location tracker for PlacedAgent
            locationTracker = LocationProvider.getInstance(this);
            agent.setLocationProvider(locationTracker);

            // Lets start our agent.
            if (alwaysReStart || !agent.isStarted()) {
                // A forced restart from onStartCommand starts the agent even though isStarted()
                // may still report true.
                agent.start();
            } else {
                Logger.debug(TAG, (Object)"Agent already started");
            }
        }

    }

    /**
     * If the service has been alive for too long the agent is stopped and started again. Returns START_STICKY so the
     * service is restarted if it gets killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // If the service has been alive for an unreasonable period we will force start the agent
        // again
        final long aliveTime = SystemClock.elapsedRealtime() - startTime;
        // The limit is 65 × 60 × 1000 = 3,900,000 ms. If the agent started at elapsed 1,000,000
        // and a command arrives at 5,000,000, the age of 4,000,000 exceeds the limit, so the agent
        // is stopped and started again. This runs on every startService call, such as each alarm
        // from the receiver.
        if (aliveTime > 65 * 60 * 1000L) {
            Logger.debug(TAG, "Service has been alive for too long: ", Long.valueOf(aliveTime));
            if (agent != null) {
                agent.stop();
            }
            startAgent(true);
        }

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and reacquires the lock.
        return START_STICKY;
    }

    private void releaseWakeLock() {
        // The field is cleared after release, so the next acquireWakeLock creates a fresh lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

}
