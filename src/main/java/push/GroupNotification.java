/*
 * Handles pushes about group chat changes, keyed by the chat id in "c" and the action code in "s".
 * process loads the chat's ContactChat through a callback. When GroupEventReceiver is registered,
 * it then broadcasts an app-internal intent chosen by the action, and it removes the chat from the
 * event bus when the current user was removed. When the receiver is not registered, it calls
 * show() instead. buildNotification supplies the visible text notification on CHAT_CHANNEL.
 */
package push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.obvovo.R;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.navigator.MainNavigatorImpl;

import app.core.AppPreferences;
import app.core.WaveStore;
import app.di.AppComponent;
import app.logging.Logger2;
import app.push.GroupEventReceiver;
import app.callback.ResultCallback;
import app.usecase.ContactChatLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class GroupNotification extends PushNotification {

    public final long chatId;
    public final String action;
    public final String msisdn;
    public final String nickname;
    /**
     * Null when the push has no "m". Otherwise it holds the ";"-separated msisdns, so "111;222"
     * gives [111, 222], and the same list is sent as the "msisdn" broadcast extra.
     */
    public ArrayList<String> members;

    public GroupNotification(Context context, @NonNull Logger2 logger, Map<String, String> message) {
        super(context, logger, message);
        this.chatId = parseLongParam(message, "c");
        this.action = message.get("s");
        this.msisdn = message.get("f");
        this.nickname = message.get("nick");

        String membersStr = message.get("m");
        if (membersStr != null) {
            // String.split drops trailing empty strings, so "111;222;" still gives two entries,
            // while an empty "m" gives one empty entry. The ArrayList type lets the list go into
            // the intent through the Serializable putExtra overload.
            members = new ArrayList<>(Arrays.asList(membersStr.split(";")));
        }
    }

    @Override
    public Notification buildNotification() {
        NotificationCompat.Builder builder = createBuilder();

        // Only the rename action (24) and the removal actions (23, 16) pass through the nickname
        // replacement; other actions, such as 13, keep the text as sent. Expects "s" to be
        // present, since equals is called on action.
        if (action.equals("24") || action.equals("23") || action.equals("16")) {
            User from = AppComponent.getInstance().getAccountStore().getByMsisdn(msisdn);
            if (from == null) {
                from = new User();
                from.setId(1L);
                from.setMsisdn(msisdn);
                from.setNickname(nickname);
            }
            replaceNickname(nickname, from.getNickname());
        }
        builder.setContentText(message);
        builder.setContentTitle(context.getString(R.string.notification_title));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setChannelId("CHAT_CHANNEL");

        // Intent
        Intent intent = new Intent(context, MainNavigatorImpl.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    @Override
    public void process() {
        AppComponent component = AppComponent.getInstance();
        final ContactChatLoader loader = component.createMediaStore();
        loader.loadContactChat(chatId, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                ContactChat contactChat = (ContactChat) result;

                if (GroupEventReceiver.registered) {
                    // Depending on the action ...
                    Intent broadcastIntent = null;
                    // An action outside 24, 13, 23 and 16 leaves broadcastIntent null. So when the
                    // receiver is registered, such a push sends nothing and does not call show()
                    // either.
                    switch (action) {
                        case "24":
                            broadcastIntent = new Intent("com.obvovo.push.ACTION_GROUP_NAME_CHANGED");
                            broadcastIntent.putExtra("group_title", contactChat.getTitle());
                            break;
                        case "13":
                            broadcastIntent = new Intent("com.obvovo.push.ACTION_USER_ADDED_TO_GROUP");
                            break;
                        case "23":
                        case "16":
                            AppComponent appComponent = AppComponent.getInstance();
                            WaveStore firebaseController = appComponent.getEventBus();
                            // The current user's msisdn is read from getOwnMsisdn and matched against
                            // "m". When the push has no "m", the chat is removed anyway.
                            String currentMsisdn = ((AppPreferences) appComponent.getUserSession()).getOwnMsisdn();

                            // Only remove the chat when the current user is among the removed members
                            if (members == null || members.contains(currentMsisdn)) {
                                // The event bus keys chats by the id as a string, so chatId 42 is
                                // removed as "42".
                                firebaseController.removeById(String.valueOf(chatId));
                            }

                            broadcastIntent = new Intent("com.obvovo.push.USER_REMOVED_FROM_GROUP");
                            break;
                    }

                    if (broadcastIntent != null) {
                        broadcastIntent.putExtra("chat_id", chatId);
                        broadcastIntent.putExtra("msisdn", members);
                        // Setting the package limits delivery of the group events to this app's
                        // own receivers.
                        broadcastIntent.setPackage(context.getPackageName());
                        context.sendBroadcast(broadcastIntent);
                    }
                } else {
                    show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                logger.warn("GroupModificationPush", "Error getting contact from chat id " + chatId, t);
            }
        });
    }

    @Override
    public int getNotificationId() {
        // The cast keeps only the low 32 bits and abs then drops the sign, so pushes for one chat
        // share a stable id. For example, chatId 4294967301 (2^32 + 5) becomes 5, the same as
        // chatId 5. Integer.MIN_VALUE stays negative, because abs cannot represent its magnitude.
        return Math.abs((int) chatId);
    }

    @Override
    @NonNull
    public int getPushType() {
        return 3;
    }
}
