/*
 * Reacts to entry events by storing chat messages through the chat DAO and announcing each one
 * with an app-private broadcast. onEntryAdded stores one message built from the member's data and
 * queues a WendyResponseTask 1.5 seconds later. onEntryRemoved only queues that task. When the
 * task runs, it picks the next response and calls back into saveAndBroadcast.
 */
package app.core2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.obvovo.R;
import com.obvovo.data.entity.ChatMessage;

import app.chat.ChatDao;
import app.core.AppPreferences;
import app.core.EntryListener;
import app.core.UserSettings;
import app.core.WaveFormatter;
import app.logging.Logger2;

public class WendyChatResponseHandler implements EntryListener {

    public final UserSettings userSession;
    public final WaveFormatter timeFormatter;
    public final String userName;
    public final ChatDao messageStore;
    public final Context context;
    public String[] responses;
    @NonNull public final Logger2 logger;

    public WendyChatResponseHandler(Context context, UserSettings userSession, WaveFormatter formatter, ChatDao messageStore, @NonNull Logger2 logger) {
        this.context = context;
        userName = ((AppPreferences) userSession).getOwnMsisdn();
        this.userSession = userSession;
        timeFormatter = formatter;
        this.messageStore = messageStore;
        this.logger = logger;
        // The first response is a format template whose placeholder is filled once here, so the
        // array needs at least one entry.
        responses = context.getResources().getStringArray(R.array.wendy_chat_responses);
        // Rise up hand emoji encoding
        responses[0] = String.format(responses[0], "\uD83D\uDE4C");
    }

    /**
     * The no-argument Handler uses the calling thread's Looper, so this method has to be called on
     * a thread that has one.
     */
    @Override
    public void onEntryAdded(long wendyMemberId, String wendyMemberImageThumbnail, String wendyMemberName) {
        // Create new message
        long time = timeFormatter.currentTimeMillis();
        // The message id is the current time in milliseconds, so two messages created in the same
        // millisecond share an id.
        final String messageId = String.valueOf(time);
        final ChatMessage message = new ChatMessage(messageId, time, wendyMemberImageThumbnail, String.valueOf(wendyMemberId), userName);
        message.setSent(true);
        saveAndBroadcast(message);
        // Prepare the reply
        new Handler().postDelayed(new WendyResponseTask(this, wendyMemberId, wendyMemberName), 1500);
    }

    /**
     * Removal stores no message of its own and only queues the reply.
     */
    @Override
    public void onEntryRemoved(long memberId, String memberName) {
        // Prepare the reply
        new Handler().postDelayed(new WendyResponseTask(this, memberId, memberName), 1500);
    }

    /**
     * Only the message returned by the DAO is broadcast, and setPackage keeps delivery inside this
     * app. A null result is logged with a new exception for its stack trace, and nothing is sent.
     */
    public final void saveAndBroadcast(@NonNull ChatMessage value) {
        ChatMessage saved = messageStore.updateMessage(value);
        if (saved != null) {
            Intent messageIntent = new Intent("com.obvovo.muc.NEW_MESSAGE");
            messageIntent.putExtra("chat_message", saved);
            messageIntent.setPackage(context.getPackageName());
            context.sendBroadcast(messageIntent);
        } else {
            logger.warn("WendyWaverChatResponseHandlerImpl", "Error saving " + value, new IllegalStateException());
        }
    }
}
