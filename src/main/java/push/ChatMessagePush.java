/*
 * Turns a chat-message push into an in-app broadcast or a system notification. The constructor
 * reads the chat id, sender, text, timestamp, type, id, duration and result from the payload,
 * using 0 for numbers it cannot parse, and fetches its helpers from AppComponent. process() skips
 * a message id that is already stored, saves the new message, and then either broadcasts it to a
 * registered MessageReceiver or calls show(), which calls buildNotification(). buildNotification()
 * reads the chat's messages from the repository and picks a title. On API 24 and later it uses
 * MessagingStyle with an inline reply action, and on older versions plain text or InboxStyle.
 */
package push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.obvovo.R;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;
import com.obvovo.data.entity.WaveChatMember;
import com.obvovo.data.entity.WaveStatus;
import com.obvovo.navigator.ChatNavigatorImpl;
import com.obvovo.navigator.MainNavigatorImpl;
import com.obvovo.receivers.MessageReplyReceiver;

import app.core.UserSettings;
import app.di.AppComponent;
import app.push.MessageReceiver;
import app.usecase.ChatMessageReader;
import app.usecase.ChatMigrationHelper;
import app.usecase.DataCursor;
import app.usecase.WaveService2;
import app.logging.Logger2;

import java.util.List;
import java.util.Map;

public class ChatMessagePush extends PushNotification {

    /**
     * Read from payload key "c" through parseLongParam, so a missing or non-numeric value logs an
     * error and becomes 0. It also sets the notification id.
     */
    public final long chatId;
    public final String senderMsisdn;
    public final String messageText;
    public final String messageType;
    public final String messageId;
    public final String result;
    /**
     * timestamp and duration are not final because each is assigned in both a try block and its
     * catch, which Java does not allow for a final field.
     */
    public long timestamp;
    public int duration;
    @NonNull
    public final ChatMessageReader chatRepository;
    @NonNull
    public final WaveService2 waveRepository;
    @NonNull
    public final ChatMigrationHelper userRepository;
    @NonNull public final Context context2;
    @NonNull public final UserSettings session;
    /**
     * Both cursors wrap the same chat DAO with different second arguments. messageCheckStore only
     * answers whether an id exists, and messageStore only saves.
     */
    @NonNull public final DataCursor messageStore;
    @NonNull public final DataCursor messageCheckStore;


    public ChatMessagePush(@NonNull Context context, @NonNull Logger2 logger, Map<String, String> data) {
        super(context, logger, data);
        // All payload values arrive as strings. The text fields are kept as they are, and a key
        // that is absent gives null.
        this.chatId = parseLongParam(data, "c");
        this.senderMsisdn = data.get("f");
        this.messageText = data.get("message");

        try {
            // Long.parseLong(null) also throws NumberFormatException, so a missing "ts" ends up as
            // 0, the same as a malformed one.
            this.timestamp = Long.parseLong(data.get("ts"));
        } catch (NumberFormatException e) {
            logger.warning("NewChatMessagePush", "Fail parsing timestamp");
            this.timestamp = 0;
        }

        this.messageType = data.get("type");
        this.messageId = data.get("id");

        try {
            this.duration = Integer.parseInt(data.get("dur"));
        } catch (NumberFormatException e) {
            logger.warning("NewChatMessagePush", "Fail parsing duration");
            this.duration = 0;
        }

        result = data.get("res");
        // Every helper comes from the AppComponent singleton during construction, so it must
        // already be set up when the push is created.
        this.chatRepository = AppComponent.getInstance().createTimestampProvider();
        this.waveRepository = AppComponent.getInstance().createEventSource();
        this.userRepository = AppComponent.getInstance().createLoadRepository();
        this.messageCheckStore = new DataCursor(AppComponent.getInstance().getChatDao(), 0);
        this.messageStore = new DataCursor(AppComponent.getInstance().getChatDao(), 2);
        this.session = AppComponent.getInstance().getUserSession();
        this.context2 = context;
    }

    @Override
    public int getNotificationId() {
        // Only the low 32 bits of the id survive the cast, and the sign is dropped. For example,
        // chat -7 and chat 7 both give 7.
        return Math.abs((int) this.chatId);
    }

    @NonNull
    @Override
    public int getPushType() {
        // This is the push type, not the payload action: PushFactory builds this class for action
        // 5. The value picks the tag used for logging and for notify().
        return 6;
    }

    @Override
    public Notification buildNotification() {
        // The notification lists what the repository returns for the chat, not only this push's
        // text.
        List<ChatMessage> messages = chatRepository.repository.getChatMessages(chatId);
        for (ChatMessage chatMessage : messages) {
            // Audio and image messages have no readable body, so the returned objects get a
            // localized label formatted with an emoji in its place.
            if (chatMessage.getMessageType().equals("audio")) {
                chatMessage.setBody(String.format(context2.getString(R.string.notification_audio), "\uD83C\uDFA4"));
            } else if (chatMessage.getMessageType().equals("image")) {
                chatMessage.setBody(String.format(context2.getString(R.string.notification_image), "\uD83D\uDCF7"));
            }
        }
        User user = userRepository.getUser(senderMsisdn);
        if (user == null) {
            user = new User();
            user.setId((long) 1);
            user.setMsisdn(senderMsisdn);
            user.setNickname("");
        }

        ContactChat contactChat = chatRepository.getContactChat(chatId);
        String title;

        // A group chat is titled by the chat's own title. A one-to-one chat, or a chat the
        // repository does not know, is titled by the sender's nickname. The same title is used in
        // the reply label.
        if (contactChat != null && contactChat.isChatGroup()){
            title = contactChat.getTitle();
        } else {
            title = user.getSafeNickname();
        }

        NotificationCompat.Builder builder = createBuilder();
        builder.setContentTitle(title);

        // MessagingStyle and the inline reply action are used only on Android 7.0 (API 24) and
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.MessagingStyle messagingStyle = new NotificationCompat.MessagingStyle(context2.getString(R.string.me));
            // A single message is credited to this push's sender. With several messages each line
            // uses that message's own user, or an empty name when it has none.
            if (messages.size() == 1) {
                messagingStyle.addMessage(messages.get(0).getBody(), messages.get(0).getTimestamp(), user.getSafeNickname());
                builder.setSubText(context2.getString(R.string.unread_one));
            } else {
                for (ChatMessage message : messages) {
                    User messageUser = message.getUser();
                    messagingStyle.addMessage(message.getBody(), message.getTimestamp(), messageUser != null ? messageUser.getSafeNickname() : "");
                }
                // unread_several is formatted with the count, so 3 messages give the plural text
                // with 3.
                builder.setSubText(context2.getString(R.string.unread_several, messages.size()));
            }

            // The reply broadcast carries the notification id and chat id. The receiver gets them
            // with the typed text.
            Intent replyIntent = new Intent(context2, MessageReplyReceiver.class)
                    .setAction("com.obvovo.ACTION_MESSAGE_REPLY")
                    .putExtra("notification_id", getNotificationId())
                    .putExtra("chat_id", chatId);
            // Using the notification id as the request code gives each chat its own reply
            // PendingIntent. FLAG_MUTABLE is needed because RemoteInput writes the typed reply
            // into the intent when it is sent.
            PendingIntent replyPendingIntent = PendingIntent.getBroadcast(
                    context2.getApplicationContext(),
                    getNotificationId(),
                    replyIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
            );
            String replyLabel = context2.getString(R.string.reply, title);

            // The receiver must read the reply text under this same key, "key_text_reply".
            RemoteInput remoteInput = new RemoteInput.Builder("key_text_reply")
                    .setLabel(replyLabel)
                    .build();
            NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.ic_send, replyLabel, replyPendingIntent)
                    .addRemoteInput(remoteInput)
                    .setAllowGeneratedReplies(true)
                    .build();

            builder.addAction(action);
            builder.setStyle(messagingStyle);
            builder.setGroup("chat_group");
        } else {
            // Below API 24 there is no reply action. One message is shown as plain content text,
            // and several are shown as InboxStyle lines with a count.
            if (messages.size() == 1) {
                builder.setContentText(messages.get(0).getBody());
                builder.setSubText(context2.getString(R.string.unread_one));
            } else {
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                for (ChatMessage message : messages) {
                    User messageUser = message.getUser();
                    String senderNickname = messageUser != null ? messageUser.getSafeNickname() : "";
                    SpannableString spannableText = new SpannableString(senderNickname + " " + message.getBody());
                    int color = context2.getResources().getColor(R.color.primary_blue_light);
                    // The colour span covers only the nickname. For "Ana hi" it spans characters 0
                    // to 3, and an empty nickname gives a zero-length span.
                    spannableText.setSpan(new ForegroundColorSpan(color), 0, senderNickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inboxStyle.addLine(spannableText);
                }
                builder.setContentText(context2.getString(R.string.unread_several, messages.size()));
                inboxStyle.setSummaryText(context2.getString(R.string.unread_several, messages.size()));
                inboxStyle.setBigContentTitle(context2.getString(R.string.app_name));
                builder.setStyle(inboxStyle);
            }
        }

        // The large icon is always the push sender's avatar, even in a group chat.
        builder.setLargeIcon(getImageLoader().loadAvatarBitmap(user));
        Intent intent;
        builder.setChannelId("CHAT_CHANNEL");
        // Without a known chat, tapping opens the main screen instead of a chat.
        if (contactChat == null) {
            intent = new Intent(context2, MainNavigatorImpl.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            try {
                intent = new Intent(context2, ChatNavigatorImpl.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("chat_id", chatId);
                if (contactChat.isChatGroup()) {
                    intent.putExtra("chat_title", contactChat.getTitle());
                } else {
                    // In a one-to-one chat the partner is the member other than the signed-in
                    // user, whose id comes from the session.
                    User chatPartner = contactChat.getChatPartner(session.getOwnUserId());
                    String nickname = chatPartner != null ? chatPartner.getSafeNickname() : "";
                    intent.putExtra("chat_title", nickname != null ? nickname : "");
                }
                List<WaveChatMember> waveChatMembers = contactChat.getWaveChatMembers();
                // A null member list is sent as a count of 0.
                intent.putExtra("chat_count_people", waveChatMembers != null ? waveChatMembers.size() : 0);
                intent.putExtra("parent_activity", "main_activity");
                intent.putExtra("user_id", -1);
                // A wave is attached only when the chat has a nonzero wave id and getWave()
                // reports it as not expired. The extra is read again with getWave().
                if (contactChat.getWaveId() != null && contactChat.getWaveId() != 0) {
                    Wave wave = waveRepository.getWave(contactChat.getWaveId());
                    if (wave != null && wave.getState() != WaveStatus.EXPIRED) {
                        intent.putExtra("wave", waveRepository.getWave(contactChat.getWaveId().longValue()));
                    }
                }
                intent.putExtra("is_group", contactChat.isChatGroup());
            } catch (Exception exception) {
                logger.error("NewChatMessagePush", "Unexpected error getting chat for " + contactChat, exception);
                intent = new Intent(context2, MainNavigatorImpl.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }
        // Extras do not make PendingIntents distinct, so the request code is the notification id.
        // Each chat gets its own PendingIntent, and FLAG_UPDATE_CURRENT refreshes that chat's
        // extras.
        builder.setContentIntent(PendingIntent.getActivity(context2, getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return builder.build();
    }

    @Override
    public void process() {
        // A message id already in the store is treated as a repeat delivery, and nothing is saved,
        // broadcast or shown.
        if (messageCheckStore.store.hasMessage(messageId)) {
            return;
        }
        // The message is built from the parsed payload, with the chat id turned into a string.
        ChatMessage chatMessage = new ChatMessage(messageId,timestamp,messageText,result,messageType,duration,chatId+"",senderMsisdn);
        // add message to store
        messageStore.store.saveMessageId(chatMessage);
        // A registered receiver gets the message as a broadcast instead of a notification.
        // Otherwise a notification is posted.
        if (MessageReceiver.registered) {
            Intent intent = new Intent("com.obvovo.muc.NEW_MESSAGE");
            intent.putExtra("chat_message", chatMessage);

            // setPackage limits delivery of the broadcast to this app.
            intent.setPackage(context2.getPackageName());
            context2.sendBroadcast(intent);
        } else {
            show();
        }
    }
}
