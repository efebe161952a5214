/*
 * Keeps realtime wave tracking alive while waves are live. handleAction dispatches both start
 * intents and in-app broadcasts: it adds or removes wave references in the shared FirebaseClient
 * registry, writes meeting points, and creates or drops the unidirectional session. processIntent
 * registers the broadcast receiver once and handles the starting intent. It then blocks
 * IntentService's worker thread, polling shouldContinue, which prunes ended waves through
 * removeExpiredWaves and starts or stops the LocationTracker to match. onCreate and onDestroy
 * attach and detach the service from the notification manager's foreground state, and
 * onTaskRemoved schedules a restart that re-adds the known waves.
 */
package com.obvovo.services.realtime;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import app.di.AppComponent;

import com.obvovo.data.entity.FirebaseMeetingPoint;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveStatus;
import com.obvovo.data.entity.request.MeetingPoint;

import app.chat.UserSessionRepository;
import app.chat.WaveDataSource;

import app.core.WaveFormatter;
import app.core.UserSettings;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;

import listener.WaveServiceListener;

import app.core2.WaveNotificationManager;

import app.chat2.LocationTracker;
import app.chat2.FirebaseClient;
import app.chat2.UnidirectionalSession;

import app.usecase.GeoRequestContext;
import app.usecase.UnreadCounter;

import app.logging.Logger2;

/**
 * Service used to interact with Firebase
 */
public class WaveService extends IntentService {
    /**
     * These static flags are written by the constructor, processIntent and onDestroy.
     */
    public static boolean running;
    public static boolean handlingIntent;
    public static boolean initialized = false;

    /**
     * Set in onCreate, this value drives the 3000 ms grace period in shouldContinue and the
     * duration in the end-of-handling log.
     */
    public long startTime ;
    public final WaveDataSource waveStore = AppComponent.getInstance().getWaveApi();
    @NonNull public final UserSessionRepository waveRepository = AppComponent.getInstance().getStorage();
    /**
     * This is the process-wide FirebaseClient instance. This class reads and changes its
     * waveReferences map only inside synchronized(waveRegistry.lock).
     */
    @NonNull public final FirebaseClient waveRegistry;
    @NonNull public final LocationTracker realtimeManager = AppComponent.getInstance().getMissionManager();
    @NonNull public final UnreadCounter waveCounter;
    public final WaveFormatter timeProvider = AppComponent.getInstance().getDispatcher();
    public final UserSettings sessionStore = AppComponent.getInstance().getUserSession();
    @NonNull public final GeoRequestContext notificationHelper;

    /**
     * This stays null until the first processIntent registers it. onDestroy unregisters it and
     * nulls it again.
     */
    @Nullable public WaveServiceReceiver receiver;
    @NonNull public final Logger2 logger = AppComponent.getInstance().getFileCache();

    public WaveService() {
        super ( "WaveService" );

        waveRegistry = FirebaseClient.getInstance();

        AppComponent componentsHolder = AppComponent.getInstance();

        waveCounter = componentsHolder.createContactStore();

        notificationHelper = new GeoRequestContext(
            componentsHolder.getAccountStore(),
            componentsHolder.getStorage(),
            componentsHolder.getLogSink()
        );

        logInfo("constructor");
        running = true;
        handlingIntent = false;
        // The tracker's listener points back at this service until onDestroy sets it to null.
        realtimeManager.primaryListener = new WaveServiceListener(this);
    }

    /**
     * Adding an id that is already present keeps the existing reference, so a duplicate does not
     * create a second one. The tracker is started outside the lock in both cases.
     */
    public final void addWave (String waveReferenceId) {
        synchronized (waveRegistry.lock) {
            if (waveRegistry.waveReferences.get(waveReferenceId) == null) {
                waveRegistry.waveReferences.put(waveReferenceId, waveRegistry.new WaveReference(waveReferenceId));
            }
        }

        realtimeManager.start();
    }

    /**
     * This runs on the worker thread for start intents and on the main thread for broadcasts
     * through WaveServiceReceiver. A null intent or an empty action only produces the two log
     * lines.
     */
    public final void handleAction (@Nullable Intent intent, @NonNull String fire) {
        String action = null;

        if (intent != null) {
            action = intent.getAction();
        }

        logInfo("checkAction " +fire+ ": " + action);

        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case "com.obvovo.realtime.ADD_WAVE":
                    String waveReferenceId = intent.getStringExtra("wave_reference_id");
                    this.addWave(waveReferenceId);
                    this.syncUnidirectional();
                    break;
                // An empty or missing list is only logged; the unidirectional sync still runs
                // afterwards.
                case "com.obvovo.realtime.ADD_MULTIPLE_WAVE": {
                    List<String> waveReferenceIds = intent.getStringArrayListExtra("wave_reference_id_list");
                    if (waveReferenceIds != null && waveReferenceIds.size() > 0) {
                        for (String w : waveReferenceIds) {
                            logInfo("Adding waveReferenceId "+w);
                            this.addWave(w);
                        }
                    } else {
                        this.logError("Null or empty wave reference list!", null);
                    }
                    logInfo("Checking unidirectional");
                    this.syncUnidirectional();
                    break;
                }
                // Both actions only release and drop the reference. The tracker keeps running
                // until removeExpiredWaves sees a zero count.
                case "com.obvovo.realtime.REMOVE_WAVE":
                case "com.obvovo.realtime.STOP_WAVE":
                    String stopWaveReferenceId = intent.getStringExtra( "wave_reference_id" );
                    this.removeWave(stopWaveReferenceId);
                    break;
                case "com.obvovo.realtime.MEETING_POINT_MODIFICATION": {
                    String meetingWaveReferenceId = intent.getStringExtra("wave_reference_id");
                    MeetingPoint meetingPoint = (MeetingPoint) intent.getSerializableExtra("meeting_point");
                    // Holding the lock keeps the reference from being released by removeWave while
                    // the value is written.
                    synchronized (waveRegistry.lock) {
                        FirebaseClient.WaveReference waveReference = waveRegistry.waveReferences.get(meetingWaveReferenceId);
                        if (waveReference != null) {
                            // A null meeting point, or one without a location, clears the
                            // "meetingPoint" child instead of writing it.
                            if (meetingPoint != null && meetingPoint.getMeetingPoint() != null) {
                                FirebaseMeetingPoint firebaseMeetingPoint = new FirebaseMeetingPoint(
                                        meetingPoint.getMeetingPointPlaceId(),
                                        meetingPoint.getMeetingPoint().getLatitude(),
                                        meetingPoint.getMeetingPoint().getLongitude(),
                                        meetingPoint.getMeetingPoint().getRadius());
                                waveReference.reference.child("meetingPoint").setValue(firebaseMeetingPoint);
                            } else {
                                waveReference.reference.child("meetingPoint").removeValue();
                            }
                        } else {
                            // Report the known wave references to help find the missing one
                            StringBuffer buffer = new StringBuffer(waveRegistry.waveReferences.size() * 20);
                            for (String knownId : waveRegistry.waveReferences.keySet()) {
                                buffer.append(knownId);
                                buffer.append(", ");
                            }
                            waveRegistry.logger.error("WaveFirebase",
                                    "Attempt to publish for wave reference id " + meetingWaveReferenceId + " meeting point "
                                    + meetingPoint + " but couldn't find wave reference in: " + buffer,
                                    new IllegalArgumentException());
                        }
                    }
                    break;
                }
                case "com.obvovo.realtime.ADD_UNIDIRECTIONAL":
                    this.syncUnidirectional();
                    break;
                case "com.obvovo.realtime.REMOVE_UNIDIRECTIONAL":
                    // Removing the remote node and clearing the static instance lets a later sync
                    // create a new session.
                    if(UnidirectionalSession.hasInstance()) {
                        UnidirectionalSession.getInstance().reference.removeValue();
                        UnidirectionalSession.instance = null;
                    }
                    break;
                case "com.obvovo.realtime.UPDATE_UNIDIRECTIONAL":
                    // The current duration from the unidirectional use case is boxed as a Long and
                    // written to the session's "duration" child.
                    UnidirectionalSession.getInstance().reference.child("duration")
                            .setValue(Long.valueOf(AppComponent.getInstance().createUnidirectionalUseCase().getUnidirectional().getDuration()));
                    break;
                case "com.obvovo.realtime.STOP_WAVE_SERVICE":
                    // This only stops the tracker; the polling loop in processIntent ends on its
                    // own once shouldContinue turns false.
                    this.logDebug("disconnecting");
                    realtimeManager.stop();
                    break;
            }
        }
        logInfo("checkAction end " +fire+ ": " + action);

    }

    /**
     * Brings the session in line with isAllowed. An existing session that is no longer allowed is
     * removed both remotely and locally. A missing session that is allowed is obtained through
     * getInstance before the tracker starts.
     */
    public final void syncUnidirectional(){
        if(UnidirectionalSession.hasInstance()) {
            if (!UnidirectionalSession.isAllowed()) {
                UnidirectionalSession.getInstance().reference.removeValue();
                UnidirectionalSession.instance = null;
            }
        }else{
            if(UnidirectionalSession.isAllowed() && !UnidirectionalSession.hasInstance()){
                // The return value is not used; the call is made before tracking starts.
                UnidirectionalSession.getInstance();
                realtimeManager.start();
            }
        }
    }

    /**
     * A wave is dropped when its state is EXPIRED, or when it is not WAITING and now is past
     * startAt + duration. For example, a 600000 ms wave starting at 10:00:00 goes after 10:10:00;
     * such a wave also leaves the local store.
     * Returns the wave counter's count and starts or stops tracking to match it.
     */
    public final int removeExpiredWaves() {
        final ArrayList<String> idsToRemove = new ArrayList<>();

        try {
            // The loop iterates this set, so a change to it from another thread can raise the
            // ConcurrentModificationException handled below.
            final HashSet<String> listNodesIds = waveRegistry.getWaveReferenceIds();

            for (final String nodeIds : listNodesIds) {

                // A result of -1 means the node id gave no wave id, and that case is logged as an
                // error.
                long waveId = Wave.getWaveIdFromWaveNode(nodeIds);

                if (waveId != -1) {

                    Wave existentWave = waveStore.findWaveById(waveId);

                    // A node whose wave is not in the local store is kept.
                    if (existentWave != null) {
                        try {
                            if (existentWave.getState() == WaveStatus.EXPIRED) {

                                idsToRemove.add(nodeIds);

                            } else if (
                                existentWave.getState() != WaveStatus.WAITING &&
                                timeProvider.currentTimeMillis() > timeProvider.parseTime(existentWave.getStartAt()) + existentWave.getDuration())
                            {
                                idsToRemove.add(nodeIds);
                                // The ended wave's row stays ACTIVE otherwise, and the count below
                                // (and the alarm's) would keep counting it.
                                waveStore.removeLocalWave(waveId);
                            }
                        } catch (ParseException e) {
                            String message = "Error when try convert ISO8601 to milliseconds" +
                                    " (t:" + Thread.currentThread().getId() + ")";

                            logger.warn("WaveService", message, e);
                        }
                    }

                } else {

                    this.logError("Error when try convert node ID", null);

                }
            }

            // Removal happens after the loop so that the iterated set is not changed while it is
            // being walked.
            for (final String waveReferenceId : idsToRemove) {

                this.removeWave(waveReferenceId);
            }

            this.syncUnidirectional();

        } catch(ConcurrentModificationException e) {

            this.logError("Concurrent modification when try to iterate node hash map", e);

            // The recursive retry runs a full pass, including its own count and tracker start or
            // stop. This call then counts and adjusts again below.
            removeExpiredWaves();

        }

        // The count comes from waveCounter, not from the size of the registry.
        int count = waveCounter.count();

        if (count > 0) {
            realtimeManager.start();
        } else {
            realtimeManager.stop();
        }

        return count;
    }

    public final void logDebug(@NonNull String event) {
        logger.debug("WaveService", event + " (t:" + Thread.currentThread().getId() + ")");
    }

    public final void logError(@NonNull String event, final Exception exception) {
        logger.error("WaveService", event + " (t:"+Thread.currentThread().getId() + ")", exception);
    }

    public final void logInfo(@NonNull String event)  {
        logger.info("WaveService", event + " (t:"+Thread.currentThread().getId() + ")");
    }

    public final void processIntent(@Nullable Intent intent) {
        // Registration happens once per service instance. RECEIVER_NOT_EXPORTED limits the
        // receiver to broadcasts from this app.
        if(receiver==null){
            this.logDebug("Registering broadcast receiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.obvovo.realtime.ADD_WAVE");
            filter.addAction("com.obvovo.realtime.ADD_MULTIPLE_WAVE");
            filter.addAction("com.obvovo.realtime.REMOVE_WAVE");
            filter.addAction("com.obvovo.realtime.STOP_WAVE");
            filter.addAction("com.obvovo.realtime.MEETING_POINT_MODIFICATION");
            filter.addAction("com.obvovo.realtime.ADD_UNIDIRECTIONAL");
            filter.addAction("com.obvovo.realtime.REMOVE_UNIDIRECTIONAL");
            filter.addAction("com.obvovo.realtime.UPDATE_UNIDIRECTIONAL");
            filter.addAction("com.obvovo.realtime.STOP_WAVE_SERVICE");
            receiver = new WaveServiceReceiver();
            ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // From here until onDestroy, handlingIntent reads true and running reads false.
        handlingIntent = true;
        running = false;

        this.handleAction(intent, "onHandleIntent");

        // While this method blocks, later start intents wait in the IntentService queue, whereas
        // broadcasts reach handleAction at once through the receiver. Each 30000 ms wake-up calls
        // shouldContinue, which also prunes waves and adjusts tracking.
        waitMillis(3000L);
        logInfo("slept MIN_SERVICE_SETTLE_WAIT");

        // Loop while there is still work to do
        while(shouldContinue()) {
            // sleep for a little while, then check again
            waitMillis(30000L);
        }

        long endTime = System.currentTimeMillis();
        logInfo("end of onHandleIntent after " + (endTime - startTime) + "ms");
    }

    /**
     * An unknown id is ignored. A known reference is released before it leaves the map, and both
     * steps happen under the lock.
     */
    public final void removeWave(String waveReferenceId) {
        synchronized (waveRegistry.lock) {
            FirebaseClient.WaveReference waveReference = waveRegistry.waveReferences.get(waveReferenceId);
            if (waveReference != null) {
                waveReference.release();
                waveRegistry.waveReferences.remove(waveReferenceId);
            }
        }
    }

    /**
     * Stays true for the first 3000 ms after onCreate. After that it needs at least one wave and a
     * last wake-up time under 60000 ms old; a last wake-up 70 s ago ends the loop even with waves
     * left. Calling it always runs removeExpiredWaves.
     */
    public final boolean shouldContinue() {
        boolean hangAroundABit = (System.currentTimeMillis() - startTime < 3000L);
        int missionCount = removeExpiredWaves();
        boolean moreInterestingThings = missionCount > 0 && (timeProvider.currentTimeMillis() - sessionStore.getLastWakeUpTime() < 60000L);
        return (moreInterestingThings || hangAroundABit);
    }

    @WorkerThread
    public final void waitMillis(long millis) {
        if (millis < 1) {
            throw new IllegalArgumentException("Cant' sleep " + millis);
        }

        try {
            logDebug("sleeping " + millis + " ms");
            Thread.sleep(millis);
            logDebug("…slept for " + millis + " ms");
        } catch (InterruptedException ignored) {
        }
    }

    // --- BEGIN IntentService event handlers

    @Override
    public void onCreate() {
        super.onCreate();

        startTime = System.currentTimeMillis();

        logInfo("onCreate");

        // The manager gets this service and starts foreground mode before any intent is handled;
        // onDestroy undoes both steps in reverse.
        WaveNotificationManager geoService = AppComponent.getInstance().getLocalBroadcastManager();

        geoService.waveService = this;

        geoService.startForeground();
    }

    @Override
    public void onDestroy() {
        handlingIntent = false;
        running = false;

        long uptime = System.currentTimeMillis() - startTime;
        logInfo("onDestroy with start at " + startTime + " diff " + uptime);

        // remove possible references, break listeners etc
        this.realtimeManager.primaryListener = null;

        // The field is nulled before unregistering. An IllegalArgumentException from a receiver
        // that is not registered is only logged.
        WaveServiceReceiver localReceiver = this.receiver;
        this.receiver=null;

        if(localReceiver!=null){
            try {
                this.logDebug("Unregistering broadcast receiver");
                unregisterReceiver(localReceiver);
            }catch(IllegalArgumentException e){
                this.logError("Error unregistering RT",e);
            }
        }

        this.logDebug("disconnecting");
        // Tracking stops even when waves remain, because this instance no longer runs the poll
        // loop.
        this.realtimeManager.stop();
        WaveNotificationManager geoService = AppComponent.getInstance().getLocalBroadcastManager();

        geoService.stopForeground();

        geoService.waveService = null;

        logInfo("FINISH NORMAL");

        super.onDestroy();
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        // Catching every Exception means a failure in one intent is logged with that intent
        // instead of ending the process.
        try {
            processIntent(intent);
        } catch (Exception e) {
            logError("Unexpected exception handling intent " + intent, e);
        }
    }

    @Override
    public void onTaskRemoved(final Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        logInfo("onTastkRemoved");

        // shouldContinue also prunes expired waves, so the restart is scheduled only when live
        // work is left after that pass.
        if (shouldContinue()) {
            //Restart the service once it has been killed
            Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
            restartServiceIntent.setPackage(getPackageName());

            //Reregister all existing waves
            ArrayList<String> waves = new ArrayList<>();
            waves.addAll(this.waveRegistry.getWaveReferenceIds());

            // Remaining waves are re-added in one ADD_MULTIPLE_WAVE intent. Otherwise an existing
            // unidirectional session asks for ADD_UNIDIRECTIONAL. With neither, the intent has no
            // action and handleAction only logs.
            if(waves.size()>0) {
                restartServiceIntent.setAction("com.obvovo.realtime.ADD_MULTIPLE_WAVE");
                restartServiceIntent.putStringArrayListExtra("wave_reference_id_list", waves);

            }else if(UnidirectionalSession.hasInstance()){
                restartServiceIntent.setAction("com.obvovo.realtime.ADD_UNIDIRECTIONAL");
            }

            // FLAG_ONE_SHOT lets the restart intent fire once. Request code 1 keeps it apart from
            // other pending intents of this service.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);

            // This is a non-wakeup alarm 100 ms after now on the elapsed-time clock, so a sleeping
            // device starts the service only when it next wakes.
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 100L,
                    restartServicePendingIntent);
        }
    }

    /**
     * The receiver runs on the main thread and so handles actions while the worker thread sleeps
     * in processIntent.
     */
    public class WaveServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            handleAction(intent, "WaveServiceReceiver");
        }
    }
}
