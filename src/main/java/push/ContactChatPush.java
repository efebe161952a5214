/*
 * Handles a push that announces a contact chat. The constructor reads the chat id, sender, avatar
 * URL and nickname from the payload. process() loads the chat asynchronously. On success it
 * broadcasts the chat to a registered ChatReceiver or calls show(), and on failure it only logs.
 * buildNotification() shows the payload message, with the sender's nickname replaced by the stored
 * one, and opens the main screen when tapped.
 */
package push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.obvovo.R;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.navigator.MainNavigatorImpl;

import app.callback.ResultCallback;
import app.di.AppComponent;
import app.push.ChatReceiver;
import app.logging.Logger2;

import java.util.Map;

public class ContactChatPush extends PushNotification {

    public final long chatId;
    public final String senderMsisdn;
    public final String avatarUrl;
    public final String nickname;

    public ContactChatPush(Context context, @NonNull Logger2 logger, Map<String, String> data) {
        super(context, logger, data);
        this.chatId = parseLongParam(data, "c");
        this.senderMsisdn = data.get("f");
        this.avatarUrl = data.get("avatar_url");
        this.nickname = data.get("u");
    }

    @Override
    public int getNotificationId() {
        // Only the low 32 bits of the chat id are kept, and the sign is dropped. For example, -12
        // becomes 12.
        return Math.abs((int) this.chatId);
    }

    @Override
    @NonNull
    public int getPushType() {
        // This is the push type, not the payload action: PushFactory creates this class for action
        // 8.
        return 7;
    }

    @Override
    public Notification buildNotification() {
        // A null or empty message builds no notification. show() treats the null result as nothing
        // to post.
        if (TextUtils.isEmpty(message)) {
            logger.error("NewChatPush", "Empty push message!", null);
            return null;
        }

        NotificationCompat.Builder builder = createBuilder();

        User user = AppComponent.getInstance().getAccountStore().getByMsisdn(this.senderMsisdn);
        if (user == null) {
            user = new User();
            user.setId((long) 1);
            user.setMsisdn(this.senderMsisdn);
            user.setNickname(this.nickname);
        }
        // The avatar URL from the payload replaces the photo on this user object before the avatar
        // is rendered.
        user.setPhoto(this.avatarUrl);

        replaceNickname(nickname, user.getNickname());

        builder.setLargeIcon(getImageLoader().loadAvatarBitmap(user));
        builder.setContentText(message);
        builder.setContentTitle(context.getString(R.string.notification_title));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setChannelId("CHAT_CHANNEL");

        Intent intent = new Intent(context, MainNavigatorImpl.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent shared with the other
        // pushes that open the main screen with code 0.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }

    @Override
    public void process() {
        AppComponent appComponent  = AppComponent.getInstance();
        // Whether a broadcast is sent or a notification is posted is decided only after the chat
        // has loaded.
        appComponent.createMediaStore().loadContactChat(chatId, new ResultCallback<ContactChat>() {
            @Override
            public void onSuccess(ContactChat chat) {
                if (ChatReceiver.registered) {
                    Intent intent = new Intent("com.obvovo.push.NEW_CHAT");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("contact_chat", chat);
                    context.sendBroadcast(intent);
                } else {
                    show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                logger.error("NewChatPush", "Could not get contact chat from chat id " + chatId, t);
            }
        });
    }
}
