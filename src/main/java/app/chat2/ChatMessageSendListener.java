/*
 * Handles the completion of a chat message write. On success it drops the locally kept entry for
 * the message id. When a receiver is registered, it also broadcasts a sent ChatMessage rebuilt
 * from the fields captured at construction. On failure it logs the error together with the
 * Firebase message.
 */
package app.chat2;

import android.content.Intent;

import app.push.MessageReceiver;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.obvovo.ObvoVo;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.FirebaseChatMessage;

public final class ChatMessageSendListener implements OnCompleteListener<Void> {

    public final String chatId;
    public final String chatMessageId;
    public final int messageType;
    public final ChatReference owner;
    public final String sender;
    public final long timestamp;
    public final FirebaseChatMessage firebaseChatMessage;

    public final String content;

    @Override
    public final void onComplete(Task<Void> task) {
        ChatReference owner = this.owner;
        java.lang.String chatMessageId = this.chatMessageId;
        long timestamp = this.timestamp;
        java.lang.String content = this.content;
        java.lang.String senderId = this.sender;
        int messageType = this.messageType;
        java.lang.String chatId = this.chatId;
        FirebaseChatMessage firebaseChatMessage = this.firebaseChatMessage;

        // On success the local entry for this id is removed first, whether or not anyone is
        // listening for the broadcast.
        if (task.isSuccessful()) {
            owner.getChatController().deleteMessagesByKey(chatMessageId);
            // The last argument is the owner's user id passed through String.valueOf, so 42
            // becomes "42".
            ChatMessage message = new ChatMessage(chatMessageId, timestamp, content, senderId, messageType, chatId, String.valueOf(owner.getUserId()));
            // When no receiver is registered, the sent flag and the broadcast are both skipped.
            if (MessageReceiver.registered) {
                message.setSent(true);
                Intent intent = new Intent("com.obvovo.muc.MESSAGE_SENT");
                intent.putExtra("chat_message", message);
                // Limiting the intent to the app's own package keeps the broadcast from reaching
                // other apps.
                intent.setPackage(ObvoVo.getInstance().getPackageName());
                ObvoVo.getInstance().sendBroadcast(intent);
            }
        } else {
            // Failure leaves the local entry in place and only reports through the tracker.
            Exception exception = task.getException();
            owner.getTracker().error("ChatFirebase", "Error sending " + firebaseChatMessage, exception);
        }
    }

    public ChatMessageSendListener(ChatReference owner, java.lang.String chatMessageId, long timestamp, java.lang.String content, java.lang.String sender, int messageType, java.lang.String chatId, FirebaseChatMessage firebaseChatMessage) {
        this.owner = owner;
        this.chatMessageId = chatMessageId;
        this.timestamp = timestamp;
        this.content = content;
        this.sender = sender;
        this.messageType = messageType;
        this.chatId = chatId;
        this.firebaseChatMessage = firebaseChatMessage;
    }

}
