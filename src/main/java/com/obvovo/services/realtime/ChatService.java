/*
 * Turns intents and broadcasts into calls on a lazily fetched RealtimeChatManager from a
 * long-lived IntentService. The first start intent reaches onHandleIntent on the worker thread. It
 * registers a non-exported receiver for the chat actions, handles that intent, then holds the
 * worker in a loop while the session is active. Later start intents are handled in onStartCommand
 * and broadcasts in ChatActionReceiver, so handleAction runs on both the main and the worker
 * thread. Removing the task during a live session schedules a restart that carries the open chat
 * ids, and onDestroy unregisters the receiver and stops every chat.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.obvovo.AppComponent;
import com.obvovo.helper.SessionManager;
import com.obvovo.repository.DataRepository;
import com.obvovo.services.realtime.chat.RealtimeChatManager;

import java.util.ArrayList;

public class ChatService extends IntentService {

    /**
     * Public static state: the constructor marks the service idle, onHandleIntent marks it active,
     * and onDestroy clears both flags. onStartCommand reads isActive to tell whether the worker
     * thread is held by the keep-alive loop.
     */
    public static boolean isActive;
    public static boolean isIdle;

    private DataRepository repository = AppComponent.getInstance().getRepository();
    private RealtimeChatManager chatManager;
    private ChatActionReceiver chatReceiver = new ChatActionReceiver();

    public ChatService() {
        super("ChatService");
        isIdle = true;
        isActive = false;
    }

    /**
     * Dispatches on the action string. A null or empty action does nothing, such as on the empty
     * intent queued by onStartCommand or on an action-less restart intent. Unknown actions fall
     * through the switch. Missing string extras come back as null and are passed on to the manager
     * as they are.
     */
    private void handleAction(Intent intent) {

        String action = intent.getAction();

        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case "com.obvovo.realtime.ADD_CHAT":
                    String chatId = intent.getStringExtra("chat_id");
                    getChatManager().addChat(chatId);
                    break;
                // This action is not in the receiver's filter, so it only arrives as a start
                // intent, like the one onTaskRemoved builds.
                case "com.obvovo.realtime.ADD_MULTIPLE_CHAT":
                    ArrayList<String> chatList = intent.getStringArrayListExtra("chat_id_list");
                    for (String id : chatList) {
                        getChatManager().addChat(id);
                    }
                    break;
                case "com.obvovo.realtime.REMOVE_CHAT":
                    String forRemoveChatId = intent.getStringExtra("chat_id");
                    getChatManager().removeChat(forRemoveChatId);
                    break;
                case "com.obvovo.realtime.SEND_CHAT_MESSAGE":
                    String targetUserId = intent.getStringExtra("chat_id");
                    String messageToSend = intent.getStringExtra("chat_message");
                    String messageId = intent.getStringExtra("chat_message_id");
                    getChatManager().sendMessage(targetUserId, messageToSend, messageId);
                    break;
                case "com.obvovo.realtime.SEND_CHAT_USER_ADDED_OR_REMOVED_MESSAGE":
                    String userId = intent.getStringExtra("chat_id");
                    String messageAction = intent.getStringExtra("chat_message");
                    String messageType = intent.getStringExtra("chat_message_type");
                    String messageActionId = intent.getStringExtra("chat_message_id");
                    getChatManager().sendUserAddedOrRemovedMessage(userId, messageAction, messageType, messageActionId);
                    break;
                case "com.obvovo.realtime.SEND_CHAT_MESSAGE_ATTACHMENT":
                    String attachUserId = intent.getStringExtra("chat_id");
                    String attachment = intent.getStringExtra("chat_message_attachment_resource");
                    String type = intent.getStringExtra("chat_message_type");
                    String attachmentMessageId = intent.getStringExtra("chat_message_id");
                    int duration = intent.getIntExtra("chat_message_duration", 0);
                    getChatManager().sendAttachmentMessage(attachUserId, attachment, type, attachmentMessageId, duration);
                    break;
                case "com.obvovo.realtime.ACTION_STOP_CHAT_SERVICE":
                    stopAllChats();
                    break;
            }
        }
    }

    /**
     * The session flag decides both whether onHandleIntent keeps the worker busy and whether
     * onTaskRemoved schedules a restart.
     */
    private boolean shouldKeepAlive() {
        return SessionManager.getInstance(this).isSessionActive();
    }

    private void stopAllChats() {
        getChatManager().stopAll();
    }

    /**
     * Fetched on first use rather than in a field initializer, because getApplicationContext
     * cannot be used until the service's base context is attached after construction. The same
     * instance is then reused for every call.
     */
    private RealtimeChatManager getChatManager() {
        if (chatManager == null) {
            chatManager = RealtimeChatManager.getInstance(getApplicationContext());
        }
        return chatManager;
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. With no handler given,
     * onReceive runs on the main thread.
     */
    private void registerActions() {
        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.obvovo.realtime.ADD_CHAT");
        intentFilter.addAction("com.obvovo.realtime.SEND_CHAT_MESSAGE");
        intentFilter.addAction("com.obvovo.realtime.SEND_CHAT_USER_ADDED_OR_REMOVED_MESSAGE");
        intentFilter.addAction("com.obvovo.realtime.SEND_CHAT_MESSAGE_ATTACHMENT");
        intentFilter.addAction("com.obvovo.realtime.REMOVE_CHAT");
        intentFilter.addAction("com.obvovo.realtime.ACTION_STOP_CHAT_SERVICE");

        ContextCompat.registerReceiver(this, chatReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, for
     * example when onDestroy runs before onHandleIntent has registered it. That case is logged
     * through the repository instead of crashing the service.
     */
    private void unregisterActions() {
        try {
            unregisterReceiver(chatReceiver);
        } catch (IllegalArgumentException e) {
            repository.logError("RealTime Error", "Unregister controlled problem", e, "ChatService");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterActions();
        stopAllChats();

        isActive = false;
        isIdle = false;
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // While the worker is held by the session loop, handle the action here
        // and queue an empty intent so the start ids still stop the service in order.
        if (isActive && intent != null) {
            handleAction(intent);
            intent = new Intent();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // The flags are set before anything else, so start intents that arrive from now on are
        // handled directly by onStartCommand instead of waiting in the queue.
        isActive = true;
        isIdle = false;
        registerActions();

        handleAction(intent);

        // Checks the session once a minute. While the loop runs the worker cannot take queued
        // intents, which is why onStartCommand handles them itself. An interrupt is only printed
        // and the loop carries on. Once the session ends the method returns and IntentService can
        // stop the service.
        while (shouldKeepAlive()) {
            try {
                Thread.sleep(1000 * 60);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        if (shouldKeepAlive()) {
            Intent restartServiceIntent = new Intent(getApplicationContext(), ChatService.class);
            restartServiceIntent.setPackage(getPackageName());

            ArrayList<String> usersActiveChat = new ArrayList<>();
            // The active ids are copied into an ArrayList because the extra needs one. With no
            // open chats the intent keeps no action, so handleAction ignores it after the restart.
            for (String id : getChatManager().getActiveChatIds()) {
                usersActiveChat.add(id);
            }

            if (usersActiveChat.size() > 0) {
                restartServiceIntent.setAction("com.obvovo.realtime.ADD_MULTIPLE_CHAT");
                restartServiceIntent.putStringArrayListExtra("chat_id_list", usersActiveChat);
            }

            // With FLAG_ONE_SHOT the pending intent can fire only once. FLAG_IMMUTABLE keeps its
            // action and extras fixed.
            PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1,
                    restartServiceIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
            // ELAPSED_REALTIME fires 100 ms from now on the boot-time clock and does not wake a
            // sleeping device.
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 100,
                    restartServicePendingIntent);
        }
    }

    /**
     * An inner class, so onReceive calls the enclosing service's handleAction for each action in
     * the filter.
     */
    public class ChatActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            handleAction(intent);
        }

    }
}
