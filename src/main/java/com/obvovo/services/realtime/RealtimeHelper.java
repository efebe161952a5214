/*
 * Implements WaveStore by turning wave events into intents for WaveService or into direct calls on
 * the FirebaseChatManager singleton. Every intent passes through sendServiceIntent, which works
 * under lock: it broadcasts when WaveService.handlingIntent is set, waits while
 * WaveService.running is set, and otherwise starts the service with the intent. insertWave and
 * markRead first check those two static flags and, when neither is set, call
 * waveNotifier.rejectWave instead of starting the service. Chat listeners are kept in the
 * manager's ChatRegistry: registration is scheduled off the main thread through ChatIdsRegistrar
 * or ChatIdsListRegistrar, while removeById and syncAll detach "messages" listeners synchronously
 * under the registry's monitor.
 */
package com.obvovo.services.realtime;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import app.chat.WaveDataSource;
import app.chat.WaveRepository;
import app.chat2.ChatIdsListRegistrar;
import app.chat2.ChatIdsRegistrar;
import app.chat2.ChatReference;
import app.chat2.FirebaseChatManager;
import app.core.UserSettings;
import app.core.WaveStore;
import app.logging.Logger2;
import app.usecase.ChatMigrationHelper;
import app.usecase.UnreadCounter;

import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveStatus;

import java.util.ArrayList;
import java.util.List;

public class RealtimeHelper implements WaveStore {

    /**
     * Monitor taken by refresh, loadAll and sendServiceIntent. Java monitors are reentrant, so
     * refresh can call sendServiceIntent while already holding it.
     */
    public final Object lock = new Object();

    public final Context context;
    public final Logger2 logger;
    public final UserSettings userProvider;
    public final WaveDataSource waveRepository;
    public final WaveRepository waveNotifier;
    public final UnreadCounter waveCounter;

    @NonNull
    public final ChatMigrationHelper chatIdProvider;

    public RealtimeHelper(Context context, WaveDataSource waveRepository, UserSettings userProvider, @NonNull ChatMigrationHelper chatIdProvider, Logger2 logger, UnreadCounter waveCounter, WaveRepository waveNotifier) {
        this.context = context;
        this.waveRepository = waveRepository;
        this.userProvider = userProvider;
        this.chatIdProvider = chatIdProvider;
        this.logger = logger;
        this.waveCounter = waveCounter;
        this.waveNotifier = waveNotifier;
    }

    @Override
    public void clearAll() {
        // When neither WaveService flag is set, nothing is sent, so this call never starts the
        // service just to stop it.
        if (WaveService.handlingIntent || WaveService.running) {
            Intent intent = new Intent("com.obvovo.realtime.STOP_WAVE_SERVICE");
            sendServiceIntent(intent);
        }
    }

    @Override
    public void insertWave(Wave wave) {
        // While the service is starting or running, the stop goes to it as STOP_WAVE with the
        // wave's reference id. Otherwise the rejection is made directly through waveNotifier for
        // the own user id, with null as the third argument.
        if (WaveService.handlingIntent || WaveService.running) {
            Intent intent = new Intent("com.obvovo.realtime.STOP_WAVE");
            intent.putExtra("wave_reference_id", wave.getWaveReferenceId());
            sendServiceIntent(intent);
        } else {
            waveNotifier.rejectWave(userProvider.getOwnUserId(), wave.safeId(), null);
        }
    }

    @Override
    public void insertPhoto(@NonNull String s, @NonNull String s1, @NonNull String s2) {
        // insertPhoto and saveDraft differ only in the marker string passed to
        // sendMessageInBackground: "userRemoved" here, "userAdded" in saveDraft.
        FirebaseChatManager.getInstance().sendMessageInBackground(s, s1, "userRemoved", s2);
    }

    @Override
    public void clearCache() {
        // clearCache, resetStore, onStart and onStop each send a bare action with no extras.
        // Unlike clearAll, they do not check the service flags, so each of them can start
        // WaveService through sendServiceIntent.
        Intent intent = new Intent("com.obvovo.realtime.ADD_MAP_OBSERVER");
        sendServiceIntent(intent);
    }

    @Override
    public void updateWave(Wave wave) {
        // ADD_WAVE goes out only for an ACTIVE wave whose own member has state 3. Any other wave
        // skips the intent but still reaches removeWave below.
        if (wave.getState() == WaveStatus.ACTIVE) {

            if (wave.getWaveMember(userProvider.getOwnUserId()).getState() == 3) {
                Intent intent = new Intent("com.obvovo.realtime.ADD_WAVE");
                intent.putExtra("wave_reference_id", wave.getWaveReferenceId());
                sendServiceIntent(intent);
            }
        }
        // removeWave schedules a ChatIdsRegistrar for this one chat id on the app executor,
        // whatever the wave's state.
        removeWave(String.valueOf(wave.getChatId()));
    }

    @Override
    @WorkerThread
    public void uploadFile(@NonNull String s, @NonNull String s1, @NonNull String s2) {
        FirebaseChatManager.getInstance().sendTextMessage(s, s1, s2);
    }

    @Override
    public void refresh() {
        synchronized (lock) {
            // Nothing is sent while the counter reports zero; otherwise every active wave's
            // reference id goes in one ADD_MULTIPLE_WAVE intent.
            if (waveCounter.count() > 0) {
                // If the counter is positive but getActiveWaves returns an empty list, the intent
                // is still sent, with an empty id list.
                List<Wave> waves = this.waveRepository.getActiveWaves();

                ArrayList<String> list = new ArrayList<>();

                for (int i = 0; i < waves.size(); i++)
                    list.add(waves.get(i).getWaveReferenceId());

                Intent intent = new Intent("com.obvovo.realtime.ADD_MULTIPLE_WAVE");
                intent.putStringArrayListExtra("wave_reference_id_list", list);
                sendServiceIntent(intent);
            }
        }
    }

    @Override
    public void deleteWaves(@NonNull ArrayList<String> arrayList) {
        FirebaseChatManager chatManager = FirebaseChatManager.getInstance();
        // Uses the same ChatIdsListRegistrar as loadAll, run through the app executor off the main
        // thread, so the work happens after this method returns.
        chatManager.getAppExecutor().executeOffMainThread(new ChatIdsListRegistrar(chatManager, arrayList));
    }

    @Override
    @WorkerThread
    public void syncAll() {
        // Synchronizing on the registry matches removeById, so the two never modify the chat map
        // at the same time.
        FirebaseChatManager.ChatRegistry registry = FirebaseChatManager.getInstance().getChatRegistry();
        synchronized (registry) {
            // Listeners are detached while iterating, and the map is cleared only after the loop;
            // removing entries inside the for-each would throw ConcurrentModificationException.
            for (String chatId : registry.getChatsById().keySet()) {
                ChatReference chat = registry.getChatsById().get(chatId);
                chat.getDatabaseReference().child("messages").removeEventListener(chat.getChildListener());
            }
            registry.getChatsById().clear();
        }
    }

    @Override
    public void saveDraft(@NonNull String s, @NonNull String s1, @NonNull String s2) {
        FirebaseChatManager.getInstance().sendMessageInBackground(s, s1, "userAdded", s2);
    }

    @Override
    public void resetStore() {
        Intent intent = new Intent("com.obvovo.realtime.REMOVE_UNIDIRECTIONAL");
        sendServiceIntent(intent);
    }

    @Override
    public void removeById(@NonNull String s) {
        FirebaseChatManager.ChatRegistry registry = FirebaseChatManager.getInstance().getChatRegistry();
        synchronized (registry) {
            // An unknown chat id does nothing. A known one has its listener detached from the
            // "messages" child before its entry is removed.
            ChatReference chat = registry.getChatsById().get(s);
            if (chat != null) {
                chat.getDatabaseReference().child("messages").removeEventListener(chat.getChildListener());
                registry.getChatsById().remove(s);
            }
        }
    }

    @Override
    @WorkerThread
    public void loadAll() {
        synchronized (lock) {
            // The chat ids are read while holding lock, but the registration itself runs later on
            // the executor, outside the lock.
            List<String> arrayList = chatIdProvider.getChatIds();
            FirebaseChatManager chatManager = FirebaseChatManager.getInstance();
            chatManager.getAppExecutor().executeOffMainThread(new ChatIdsListRegistrar(chatManager, arrayList));
        }
    }

    @Override
    public void replaceWaves(ArrayList<Wave> waves, ArrayList<String> list2) {
        // Runs addWaves on the first list before deleteWaves on the second. The waves become
        // service intents, while the strings go to ChatIdsListRegistrar.
        addWaves(waves);
        deleteWaves(list2);
    }

    @Override
    public void onStart() {
        Intent intent = new Intent("com.obvovo.realtime.ADD_UNIDIRECTIONAL");
        sendServiceIntent(intent);
    }

    @Override
    public void onStop() {
        Intent intent = new Intent("com.obvovo.realtime.UPDATE_UNIDIRECTIONAL");
        sendServiceIntent(intent);
    }

    @Override
    public void markRead(Wave wave) {
        // Same branch as insertWave but with REMOVE_WAVE. Afterwards removeById detaches the chat
        // listener on the calling thread, whichever branch ran.
        if (WaveService.handlingIntent || WaveService.running) {
            Intent intent = new Intent("com.obvovo.realtime.REMOVE_WAVE");
            intent.putExtra("wave_reference_id", wave.getWaveReferenceId());
            sendServiceIntent(intent);
        } else {
            waveNotifier.rejectWave(userProvider.getOwnUserId(), wave.safeId(), null);
        }
        removeById(String.valueOf(wave.getChatId()));
    }

    @Override
    public void removeWave(@NonNull String s) {
        FirebaseChatManager chatManager = FirebaseChatManager.getInstance();
        String[] chatIds = {s};
        chatManager.getAppExecutor().executeOffMainThread(new ChatIdsRegistrar(chatManager, chatIds));
    }

    @Override
    public void addWaves(ArrayList<Wave> serverWaveList) {

        // An empty list does nothing. Exactly one wave goes through updateWave, which also passes
        // its chat id to removeWave.
        if (serverWaveList.size() > 0) {

            if (serverWaveList.size() == 1)
                updateWave(serverWaveList.get(0));
            else {
                // With several waves, ids are collected only for ACTIVE waves whose own member has
                // state 3, and no chat ids go to removeWave. Example: three waves, two of them
                // active with own state 3, produce one ADD_MULTIPLE_WAVE intent carrying two ids;
                // if none qualify, nothing is sent.
                ArrayList<String> receivedWaves = new ArrayList<>();

                for (int i = 0; i < serverWaveList.size(); i++) {

                    if (serverWaveList.get(i).getState() == WaveStatus.ACTIVE) {
                        if (serverWaveList.get(i).getWaveMember(userProvider.getOwnUserId()).getState() == 3)
                            receivedWaves.add(serverWaveList.get(i).getWaveReferenceId());
                    }
                }

                if (receivedWaves.size() > 0) {
                    Intent intent = new Intent("com.obvovo.realtime.ADD_MULTIPLE_WAVE");
                    intent.putExtra("wave_reference_id_list", receivedWaves);
                    sendServiceIntent(intent);
                }
            }

        }
    }


    @Override
    @WorkerThread
    public void uploadWave(@NonNull String s, @NonNull String s1, @NonNull String s2, @NonNull String s3, int i) {
        FirebaseChatManager.getInstance().sendAttachmentMessage(s, s1, s2, s3, i);
    }

    public final void sendServiceIntent(Intent intent) {

        synchronized (lock) {

            // handlingIntent is checked first, so the intent is broadcast instead of being passed
            // to a service start.
            if (WaveService.handlingIntent) {
                //Service is starting and should be running at this point
                logger.info("RealtimeHelper", "service should be running, requesting broadcast");
                context.sendBroadcast(intent);
            } else {
                //Service is likely not running, check if possible
                if (WaveService.running) {
                    //We wait up to 1.5 sec until the service start completes
                    int retry = 0;
                    // The loop holds lock for up to 5 × 300 ms = 1.5 s, so every other caller of
                    // refresh, loadAll or sendServiceIntent waits that long.
                    while (WaveService.running && retry < 5) {

                        try {
                            // An interrupt is logged and still counts as one retry, so the loop
                            // ends after at most five passes.
                            Thread.sleep(300);//sleep 300 ms
                        } catch (InterruptedException e) {
                            logger.warn("RealtimeHelper", "Interrupted 300", e);
                        }

                        retry++;
                        logger.info("RealtimeHelper", "Sleeping waiting wave service start, retry: " + retry + "/5");

                    }

                    // Giving up clears the flag, and this intent is not sent. If running cleared
                    // during the wait, the recursive call re-runs every check, so the intent may
                    // be broadcast or may start the service.
                    if (WaveService.running) {
                        //Still starting after 5 retries: reset the flag
                        WaveService.running = false;
                        logger.info("RealtimeHelper", "Wave service blocked starting");
                    } else {
                        //Start finished, send again
                        sendServiceIntent(intent);
                    }

                } else {
                    //Allowed to start wave service
                    intent.setClass(context, WaveService.class);
                    // setClass above makes the action an explicit intent for WaveService. From API
                    // 26, a background start must use startForegroundService, and the started
                    // service then has to call startForeground.
                    logger.info("RealtimeHelper", "Requesting foreground wave service start");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                }
            }

        }

    }

}
