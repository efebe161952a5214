/*
 * Handles the reply action from a chat notification. It reads the typed text from the RemoteInput
 * results and sends it through ChatManager when online. When the send finishes, it closes system
 * dialogs, shows an error or marks the chat read, and clears notifications. onReceive stores the
 * context, notification id and wave id in fields that replyCallback reads later, so they must be
 * set before sendReply runs. Without a connection it only closes dialogs. A missing chat id or
 * reply text shows an error and is reported.
 */
package com.obvovo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import bolts.Continuation;
import bolts.Task;

import com.obvovo.R;
import com.obvovo.di.ServiceLocator;
import com.obvovo.manager.ChatManager;
import com.obvovo.notification.ChatService;
import com.obvovo.storage.AppStorage;
import com.obvovo.utils.AlertUtils;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.NetworkUtils;

public class MessageReplyReceiver extends BroadcastReceiver {

    private static final String logTag = MessageReplyReceiver.class.getSimpleName();
    private Context context;

    private int notificationId;
    private String waveId;
    private ChatManager chatManager;

    /**
     * Runs once sendReply's task ends. A failed send shows the backend error message. A successful
     * one removes the stored chat notification for waveId and marks that chat read in AppStorage.
     */
    private Continuation<Void, Void> replyCallback = new Continuation<Void, Void>() {
        @Override
        public Void then(Task<Void> task) throws Exception {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            ChatService chatService = ServiceLocator.getInstance().getChatService();

            if (task.isFaulted()) {
                AlertUtils.showMessage(context, context.getString(R.string.error_backend) + ". " + context.getString(R.string.try_again_later));
            } else {
                chatService.removeChatNotification(waveId);
                AppStorage.setChatRead(context, waveId, true);
            }

            // Clear notification if required
            if (notificationId != -1) {
                // -1 is the default for a missing notification_id extra, and in that case nothing
                // is cancelled here.
                chatService.cancelNotification(notificationId);
            }

            // Clear app's notifications if no chat notifications remains
            if (ChatService.getChatNotificationCount() == 0) {
                // Once no chat notifications remain, every app notification is cleared as well.
                chatService.cancelAllNotifications();
            }
            return null;
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        if ("com.obvovo.ACTION_MESSAGE_REPLY".equals(intent.getAction())) {
            chatManager = ServiceLocator.getInstance().getChatManager();
            notificationId = intent.getIntExtra("notification_id", -1);

            String chatId = intent.getStringExtra("chat_id");
            waveId = intent.getStringExtra("wave_id");

            CharSequence reply = extractReply(intent);

            if (chatId != null && reply != null) {
                // Proceed to reply if has chatId and reply
                if (NetworkUtils.hasConnection(context)) {
                    chatManager.sendReply(chatId, reply.toString(), replyCallback);
                } else {
                    // Offline, the reply is not sent and no message is shown; only system dialogs
                    // close.
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                }
            } else {
                // Report the error
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                AlertUtils.showMessage(context, context.getString(R.string.error_backend) + ". " + context.getString(R.string.try_again_later));
                // The report carries both values as text, so whichever one was null shows as
                // "null".
                ErrorReporter.report("Replying chat message", "chat_id is: " + chatId + " and reply is: " + reply, new Exception(), logTag);
            }
        }
    }

    /**
     * Returns the text entered under key_text_reply, or null when the intent holds no RemoteInput
     * results.
     */
    private CharSequence extractReply(Intent intent) {
        Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
        if (remoteInput != null) {
            return remoteInput.getCharSequence("key_text_reply");
        }
        return null;
    }
}
