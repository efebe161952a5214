/*
 * Handles the reply typed into a chat notification. It reads the notification id, chat id and
 * reply text, sends the text through the room syncer and, on success, logs a group or single-chat
 * reply. It then closes the notification shade, cancels the notification and runs a DeleteChatTask
 * on a new thread. When the chat id or the text is missing, it shows a generic error toast and
 * logs the values instead.
 */
package com.obvovo.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.app.RemoteInput;

import com.obvovo.R;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;

import app.callback.ResultCallback;
import app.di.AppComponent;

import app.dialog.WaveToast;

import app.usecase.ChatIdHolder;
import app.usecase.DeleteChatTask;

import app.logging.Logger2;
import push.PushType;

public class MessageReplyReceiver extends BroadcastReceiver {

    public final String TAG;

    public MessageReplyReceiver() {
        TAG = "MessageReplyReceiver";
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if ("com.obvovo.ACTION_MESSAGE_REPLY".equals(intent.getAction())) {

            // -1 is the default when the extra is absent, and the cancel below treats it as "no
            // notification".
            int notificationId = intent.getIntExtra("notification_id", -1);

            final long chatId = intent.getLongExtra("chat_id", -1);

            // This is null when the intent carries no remote-input results, and the reply then
            // stays null.
            Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);

            CharSequence reply = null;

            if (remoteInput != null) {
                 reply = remoteInput.getCharSequence("key_text_reply");
            }

            final Logger2 logger = AppComponent.getInstance().getFileCache();

            // Both values are required; either one missing sends the flow to the error branch.
            if (chatId != -1 && reply != null) {
                AppComponent.getInstance().createRoomSyncer().send(chatId, reply.toString(),
                    new ResultCallback<ChatMessage>() {

                        @Override
                        public void onSuccess(@Nullable ChatMessage data) {

                            // The chat is looked up only after a successful send. A null chat is
                            // logged as a single-chat reply.
                            ContactChat chat = AppComponent.getInstance().createTimestampProvider().getContactChat(chatId);

                            if (chat != null && chat.isChatGroup()) {

                                logger.logGroupChatReply();

                            } else {

                                logger.logChatReply();

                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {

                        }

                    }
                );

                // This runs right after send is called, without waiting for its callback.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                if (notificationId != -1) {
                    // Remove notification when reply is managed. The chat push posts it under its
                    // push type's tag.
                    ((NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE))
                        .cancel(PushType.tagOf(6), notificationId);
                }

                AppComponent componentsHolder = AppComponent.getInstance();

                ChatIdHolder chatIdHolder = new ChatIdHolder(componentsHolder.getChatDao());

                // The delete task runs on a plain new thread so that its data access stays off the
                // receiver's thread. It starts whether or not the send has finished.
                new Thread(
                    new DeleteChatTask(chatIdHolder, chatId)
                ).start();

            } else {
                // generic error
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

                WaveToast.showWaveToast(
                    context,
                    context.getString(R.string.error_generic),
                    -1,
                    -1
                );

                // The new Exception only supplies a stack trace for the log entry.
                logger.error(
                    TAG,
                    "Replying chat message, chat_id is: " + chatId + " and reply is: "+ reply,
                    new Exception()
                );
            }
        }
    }
}
