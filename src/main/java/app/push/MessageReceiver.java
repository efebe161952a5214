/*
 * Turns chat-message broadcasts into calls on a MessageListener, one for an incoming message and
 * one for a sent message. Both take the ChatMessage serialized in the chat_message extra. register
 * and unregister keep a per-instance flag so unregisterReceiver is only called on an instance
 * registered here. The static registered flag is shared by every instance.
 */
package app.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.obvovo.data.entity.ChatMessage;

import java.util.Objects;

public class MessageReceiver extends BroadcastReceiver {

    public static boolean registered = false;

    private boolean instanceRegistered = false;

    public interface MessageListener {
        void onNewMessage(ChatMessage message);
        void onMessageSent(ChatMessage message);
    }

    public MessageListener listener;

    public MessageReceiver(MessageListener listener) {
        this.listener = listener;
    }

    public Intent register(Context context, IntentFilter filter) {
        registered = true;
        instanceRegistered = true;
        return AppReceivers.registerNotExported(context, this, filter);
    }

    /**
     * Returns true only when this instance was registered. Otherwise it does nothing and returns
     * false.
     */
    public boolean unregister(Context context) {
        if(instanceRegistered) {
            context.unregisterReceiver(this);
            instanceRegistered = false;
            registered = false;
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Objects.requireNonNull(action);
        // Actions other than these two are ignored.
        switch (action) {
            case "com.obvovo.muc.NEW_MESSAGE":
                // The extra is cast straight to ChatMessage. A missing extra reaches the listener
                // as null.
                listener.onNewMessage((ChatMessage) intent.getSerializableExtra("chat_message"));
                break;
            case "com.obvovo.muc.MESSAGE_SENT":
                listener.onMessageSent((ChatMessage) intent.getSerializableExtra("chat_message"));
                break;
        }
    }
}
