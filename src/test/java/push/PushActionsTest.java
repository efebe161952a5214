/*
 * Feeds data-only pushes to MyFirebaseMessagingService, as Android delivers them, each keyed by a
 * numeric "action" code. It checks what the device then holds: active notifications by tag and
 * channel, badge and wake-up preferences, sent broadcasts, stored chats and waves, and what the
 * server received. setUp starts a TestServer, registers two accounts, stores one as signed in and
 * only then creates the service. tearDown clears app-wide state before stopping the server.
 * deliver idles the main looper after each push, and work on other threads is awaited with
 * TestServer.waitUntil or awaitAppThreads.
 */
package push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import androidx.test.core.app.ApplicationProvider;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonParser;
import com.obvovo.navigator.ChatNavigatorImpl;
import com.obvovo.navigator.MainNavigatorImpl;
import com.obvovo.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import app.di.AppComponent;
import com.obvovo.PhoneBook;
import com.obvovo.TestServer;

/**
 * Pushes delivered to the FCM service as Android delivers them, with data that the stand-in
 * server's state agrees with.
 */
@RunWith(RobolectricTestRunner.class)
public class PushActionsTest {

    private TestServer server;
    private Context context;
    private MyFirebaseMessagingService service;
    private PushTestSupport.Account me;
    private PushTestSupport.Account friend;

    @Before
    public void setUp() {
        // Started first, because register and signIn below need its accounts.
        server = TestServer.start();
        context = ApplicationProvider.getApplicationContext();
        me = PushTestSupport.register(server, "600111222", "Me");
        friend = PushTestSupport.register(server, "600333444", "Friend");
        // The session is in preferences before the service exists, so pushes and onNewToken act
        // for "me"; the token test checks the registration under me.token.
        PushTestSupport.signIn(context, me);
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    @After
    public void tearDown() {
        // AppComponent singletons and the realtime database outlive one test, so their chats,
        // users and messages are dropped here.
        PushTestSupport.forgetDeviceState();
        server.stop();
    }

    @Test
    public void unknownActionIsShownAsAPlainNotificationAndRaisesTheBadge() {
        // Without a home screen and badge receiver to resolve, the badge library has no launcher
        // to send counts to.
        launcherWithBadges();

        // Action "42" is not a handled code. One push carries "message" and the other "alert", and
        // both end up under the single GENERIC tag.
        deliver(data("action", "42", "message", "Hello there"));
        deliver(data("action", "42", "alert", "Second"));

        StatusBarNotification shown = notification("GENERIC");
        assertNotNull(shown);
        assertEquals("GENERIC_CHANNEL", shown.getNotification().getChannelId());
        // The counter goes up once per push, so two pushes leave it at 2.
        assertEquals(2, context.getSharedPreferences("badge_values_storage", Context.MODE_PRIVATE)
                .getInt("key_badge_counter", 0));

        // The user opens the app at Main and leaves it: the badge is cleared.
        Robolectric.buildActivity(MainNavigatorImpl.class).setup().pause();
        // A default of -1 keeps an absent key from passing as cleared; the wait covers a reset
        // that has not happened yet when pause returns.
        TestServer.waitUntil(() -> context.getSharedPreferences("badge_values_storage", Context.MODE_PRIVATE)
                .getInt("key_badge_counter", -1) == 0);
    }

    @Test
    public void wakeUpRecordsTheTimeWithoutNotificationOrBadge() {
        launcherWithBadges();

        deliver(data("action", "9"));

        // Only checks that some positive time was written, not its value.
        assertTrue(context.getSharedPreferences("device_values_storage", Context.MODE_PRIVATE)
                .getLong("key_device_last_wake_up_date", 0) > 0);
        assertEquals(0, notifications().length);
        assertEquals(0, context.getSharedPreferences("badge_values_storage", Context.MODE_PRIVATE)
                .getInt("key_badge_counter", 0));
    }

    @Test
    public void chatMessageIsStoredAndNotifiedAndTheReplyIsSent() {
        long chatId = PushTestSupport.createChat(server, friend, me);
        // A random id keeps the message unique, and the same id is sent again at the end to check
        // that duplicates are dropped.
        String messageId = UUID.randomUUID().toString();

        // "c" is the chat id, "f" the sender's msisdn and "id" the message id; "ts" is the current
        // time in milliseconds.
        deliver(data("action", "5", "c", String.valueOf(chatId), "f", friend.msisdn, "message", "Lunch?",
                "ts", String.valueOf(System.currentTimeMillis()), "type", "text", "id", messageId));

        // The message is checked right after deliver returns, but the notification is awaited
        // because it may be posted later.
        assertTrue(AppComponent.getInstance().getChatDao().hasMessage(messageId));
        TestServer.waitUntil(() -> notification("CHAT_MESSAGE") != null);
        Notification shown = notification("CHAT_MESSAGE").getNotification();
        assertEquals("CHAT_CHANNEL", shown.getChannelId());

        // Replying from the notification sends the text to the chat.
        AppComponent.getInstance().getEventBus().removeWave(String.valueOf(chatId));
        // The first action is taken to be the inline reply, which carries the RemoteInput.
        Notification.Action reply = shown.actions[0];
        Bundle typed = new Bundle();
        // This key must be the result key of the RemoteInput the app reads the reply from.
        typed.putCharSequence("key_text_reply", "Sure!");
        Intent answer = new Intent();
        // Packs the typed text into the fill-in intent the way the system does for an inline
        // reply.
        android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), answer, typed);
        try {
            // The fill-in intent's extras are merged into the PendingIntent's intent, so the app's
            // reply handler sees the RemoteInput results.
            reply.actionIntent.send(context, 0, answer);
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // chatBodies reads the realtime chat the way the other member would, so this waits for the
        // reply to reach the chat.
        TestServer.waitUntil(() -> PushTestSupport.chatBodies(chatId).contains("Sure!"));
        assertNull(notification("CHAT_MESSAGE"));
        // The reply marks the chat read (on its own thread).
        TestServer.waitUntil(() -> AppComponent.getInstance().getChatDao().getChatMessages(chatId).isEmpty());

        // The same message again is dropped: not stored unread again, not notified.
        deliver(data("action", "5", "c", String.valueOf(chatId), "f", friend.msisdn, "message", "Lunch?",
                "ts", "1", "type", "text", "id", messageId));
        assertTrue(AppComponent.getInstance().getChatDao().getChatMessages(chatId).isEmpty());
        assertNull(notification("CHAT_MESSAGE"));
    }

    @Test
    public void eachChatsNotificationOpensThatChat() {
        PushTestSupport.Account other = PushTestSupport.register(server, "600555666", "Other");
        long[] chats = {PushTestSupport.createChat(server, friend, me), PushTestSupport.createChat(server, other, me)};
        PushTestSupport.Account[] senders = {friend, other};
        for (int i = 0; i < chats.length; i++) {
            // Each chat is fetched and stored locally before its push.
            PushTestSupport.storeChat(chats[i]);
            deliver(data("action", "5", "c", String.valueOf(chats[i]), "f", senders[i].msisdn, "message", "Hi",
                    "ts", String.valueOf(System.currentTimeMillis()), "type", "text", "id", UUID.randomUUID().toString()));
        }
        // Two chats give two notifications, one for each.
        TestServer.waitUntil(() -> notifications().length == 2);

        for (StatusBarNotification shown : notifications()) {
            try {
                shown.getNotification().contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new AssertionError(e);
            }
            // Each send starts one activity and getNextStartedActivity removes it from the queue,
            // so each pass sees only the activity its own notification opened.
            Intent opened = shadowOf((Application) context).getNextStartedActivity();
            assertEquals(ChatNavigatorImpl.class.getName(), opened.getComponent().getClassName());
            // The notification id is the chat id: a notification with id 17 must open the chat
            // screen with chat_id 17. The int id widens to long for the comparison.
            assertEquals(shown.getId(), opened.getLongExtra("chat_id", 0));
        }
    }

    @Test
    public void contactChatIsLoadedFromTheServerAndNotified() {
        long chatId = PushTestSupport.createChat(server, friend, me);

        // Action "8" also carries the sender's name in "u".
        deliver(data("action", "8", "c", String.valueOf(chatId), "f", friend.msisdn, "u", "Friend",
                "message", "Friend wants to chat"));

        TestServer.waitUntil(() -> notification("CONTACT_CHAT") != null);
        // After the notification, the contact chat must be readable from local storage.
        assertNotNull(AppComponent.getInstance().createTimestampProvider().getContactChat(chatId));
    }

    @Test
    public void syncSendsThePhoneBookAgain() {
        // A phone book holding the friend's number.
        PhoneBook.install(new Object[]{"+34 600 333 444", "Friend", 1L, "k1"});
        // Without READ_CONTACTS the sync could not read the installed book.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS);

        deliver(data("action", "3"));

        // The book holds the number in spaced, prefixed form, and this passes only once the
        // server's contact list contains the friend's msisdn.
        TestServer.waitUntil(() -> server.call("GET", "/contacts/", null, me.token).contains(friend.msisdn));
        // The sync goes on after the server has the contacts: nothing is shown once it has ended.
        TestServer.awaitAppThreads();
        assertEquals(0, notifications().length);
    }

    @Test
    public void waveIsFetchedAndNotified() {
        // The friend owns the wave and "me" is its member, so the push is one that the receiving
        // side gets.
        long waveId = createWave(friend, me);

        deliver(data("action", "2", "w", String.valueOf(waveId), "f", friend.msisdn, "nick", "Friend",
                "message", "Friend wants to share locations"));

        TestServer.waitUntil(() -> notification("WAVE") != null);
        assertEquals("WAVE_ACTIONS_CHANNEL", notification("WAVE").getNotification().getChannelId());
        assertNotNull(AppComponent.getInstance().createEventSource().getWave(waveId));
    }

    @Test
    public void declinedWaveStopsSharingAndIsNotified() {
        // Here "me" owns the wave. The friend declines on the server first so that the server
        // agrees with the push.
        long waveId = createWave(me, friend);
        PushTestSupport.storeWave(waveId);
        server.call("POST", "/waves/" + waveId + "/decline/", "{}", friend.token);

        deliver(data("action", "12", "s", "14", "w", String.valueOf(waveId), "f", friend.msisdn, "nick", "Friend",
                "message", "Friend declined your wave"));

        TestServer.waitUntil(() -> notification("WAVE_DECLINE") != null);
        // broadcastSent scans every broadcast recorded so far in this test.
        assertTrue(broadcastSent("com.obvovo.realtime.STOP_WAVE"));
    }

    @Test
    public void cancelledWaveAndRenamedGroupReachTheOpenChat() {
        PushTestSupport.Account third = PushTestSupport.register(server, "600555666", "Third");
        long chatId = createGroupChat(friend, me, third);
        long waveId = createWave(friend, me);
        PushTestSupport.storeWave(waveId);
        PushTestSupport.storeChat(chatId);
        // The extras the chat screen is started with: chat id, current title, member count and the
        // screen to go back to.
        ActivityController<ChatNavigatorImpl> screen = Robolectric.buildActivity(ChatNavigatorImpl.class, new Intent(context, ChatNavigatorImpl.class)
                .putExtra("chat_id", chatId).putExtra("chat_title", "Old name").putExtra("chat_count_people", 3)
                .putExtra("parent_activity", "main_activity")).setup();
        ChatNavigatorImpl chat = screen.get();
        // Both changes happen on the server before the pushes announce them.
        server.call("POST", "/waves/" + waveId + "/cancel/", "{}", friend.token);
        server.call("PUT", "/chat/" + chatId + "/", "{\"title\":\"Climbers\"}", friend.token);

        // Action "10" carries only the wave id.
        deliver(data("action", "10", "w", String.valueOf(waveId)));
        // Action "6" carries "s" and the chat id; the title check below waits for the open screen
        // to show the server's new title.
        deliver(data("action", "6", "s", "24", "c", String.valueOf(chatId), "f", friend.msisdn, "nick", "Friend",
                "message", "Friend renamed the group"));

        TestServer.waitUntil(() -> broadcastSent("com.obvovo.push.NEW_WAVE_CANCEL"));
        TestServer.waitUntil(() -> "Climbers".contentEquals(chat.chatFragment.titleView.getText()));
        // Each push ends on its own thread after its broadcast: nothing is shown once they have ended.
        TestServer.awaitAppThreads();
        assertEquals(0, notifications().length);
        // The screen is taken through pause, stop and destroy before the test ends.
        screen.pause().stop().destroy();
    }

    @Test
    public void newTokenIsRegisteredForTheSignedInUser() {
        service.onNewToken("token-123");

        // The server answers 200 instead of 201 for a token it already has for this user.
        TestServer.waitUntil(() -> registrationStatus("token-123") == 200);
    }

    private long createWave(PushTestSupport.Account owner, PushTestSupport.Account other) {
        // The owner's token creates the wave with the other account as its single member; the id
        // is read from the JSON answer.
        String answer = server.call("POST", "/waves/", "{\"wave_members_ids\":[" + other.id + "]}", owner.token);
        return JsonParser.parseString(answer).getAsJsonObject().get("id").getAsLong();
    }

    private long createGroupChat(PushTestSupport.Account owner, PushTestSupport.Account... others) {
        StringBuilder ids = new StringBuilder();
        for (PushTestSupport.Account other : others) {
            // A comma goes before every id but the first, so ids 5 and 7 give "[5,7]".
            ids.append(ids.length() == 0 ? "" : ",").append(other.id);
        }
        String answer = server.call("POST", "/chat/", "{\"chat_members\":[" + ids + "]}", owner.token);
        return JsonParser.parseString(answer).getAsJsonObject().get("id").getAsLong();
    }

    private boolean broadcastSent(String action) {
        for (Intent sent : shadowOf((Application) context).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private void deliver(Map<String, String> data) {
        // Only a data map is set, with no notification payload, so onMessageReceived handles each
        // push.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.example").setData(data).build());
        // Runs what the service posted to the main thread before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the arguments as key then value: data("action", "5", "c", "17") gives {action=5,
     * c=17}. An odd count throws on the last key, and a repeated key keeps its last value.
     */
    private static Map<String, String> data(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private StatusBarNotification[] notifications() {
        // Robolectric's notification manager lists what is posted and not yet cancelled.
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
    }

    private StatusBarNotification notification(String tag) {
        // Returns the first notification with that tag, or null if none has it; an untagged
        // notification never matches.
        for (StatusBarNotification n : notifications()) {
            if (tag.equals(n.getTag())) {
                return n;
            }
        }
        return null;
    }

    private int registrationStatus(String token) {
        try {
            // The registration request is sent directly with the signed-in user's JWT, the same
            // call the app makes, to read back the status code the server gives.
            HttpURLConnection c = (HttpURLConnection) new URL(server.server.baseUrl() + "/installation-device/").openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Authorization", "JWT " + me.token);
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"device_token\":\"" + token + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            // Only the status is read, never the body.
            return c.getResponseCode();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A home screen that takes badge counts, as ShortcutBadger looks for one. */
    private void launcherWithBadges() {
        Application app = (Application) context;
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        // The first entry answers the query for the home activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ResolveInfo receiver = new ResolveInfo();
        receiver.activityInfo = new ActivityInfo();
        receiver.activityInfo.packageName = "com.example.launcher";
        receiver.activityInfo.name = "com.example.launcher.BadgeReceiver";
        // The second entry answers the badge-count broadcast the badge library looks for.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.intent.action.BADGE_COUNT_UPDATE"), receiver);
    }

}
