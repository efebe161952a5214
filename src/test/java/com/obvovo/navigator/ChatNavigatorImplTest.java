/*
 * Robolectric tests, drawn with native graphics, of the chat screen against a TestServer and the
 * realtime database. They cover stored and live messages, a background notification and the push
 * that follows it, sending text, resending unsent text, gallery and camera photos, voice messages,
 * the full-size photo viewer, and leaving a group chat. setUp registers two accounts, signs in as
 * one of them and creates their chat. open() stores the chat and keeps the built screen in a
 * field, so tearDown can destroy whichever screen is still open. The helpers lay lists out at 480
 * by 800 before searching them, so rows exist to be found, and holdFor moves the clock in 100 ms
 * steps.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.JsonParser;
import com.obvovo.R;
import com.obvovo.components.AudioBubble;
import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.FirebaseChatMessage;
import com.obvovo.services.MyFirebaseMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;


import app.chat2.FirebaseChatManager;
import app.di.AppComponent;
import app.presenter.ChatPresenter;
import app.ui.WaveView;
import push.PushTestSupport;
import com.obvovo.TestServer;

/**
 * The chat screen, opened as the wave list opens it, with two users on the stand-in server and the
 * realtime chat on the database stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatNavigatorImplTest {

    private TestServer server;
    private Context context;
    private PushTestSupport.Account me;
    private PushTestSupport.Account friend;
    /**
     * Id the server gave the chat between the two accounts; it keys the database paths, the DAO
     * queries and the intent extra.
     */
    private long chatId;
    /**
     * Controller of the open chat screen. open() sets it, and a test that destroys the screen
     * itself sets it to null so tearDown does not destroy it twice.
     */
    private ActivityController<ChatNavigatorImpl> screen;

    @Before
    public void setUp() {
        server = TestServer.start();
        context = ApplicationProvider.getApplicationContext();
        me = PushTestSupport.register(server, "600111222", "Me");
        friend = PushTestSupport.register(server, "600333444", "Friend");
        // Only this account is signed in on the device; the friend exists only on the server and
        // is the sender of the incoming messages.
        PushTestSupport.signIn(context, me);
        chatId = PushTestSupport.createChat(server, me, friend);
    }

    @After
    public void tearDown() {
        // The screen's receivers mark themselves registered in static flags.
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        PushTestSupport.forgetDeviceState();
        server.stop();
    }

    @Test
    public void showsStoredMessagesAndOnesArrivingLive() {
        // Saved in the DAO before the screen opens, one minute old and from the friend, so it can
        // only appear by being read from local storage.
        AppComponent.getInstance().getChatDao().saveMessageId(new ChatMessage(UUID.randomUUID().toString(),
                System.currentTimeMillis() - 60000, "Stored hello", null, "text", 0, String.valueOf(chatId), friend.msisdn));
        ChatNavigatorImpl activity = open().get();

        TestServer.waitUntil(() -> hasText(activity.chatFragment.chatList, "Stored hello"));

        // Written straight into the database under a millisecond key, so it reaches the screen
        // only through the chat's live listener.
        FirebaseDatabase.getInstance().getReference("chats/" + chatId + "/messages/" + System.currentTimeMillis())
                .setValue(new FirebaseChatMessage(UUID.randomUUID().toString(), "Live hello", friend.msisdn, "text", null, 0, friend.id));

        TestServer.waitUntil(() -> hasText(activity.chatFragment.chatList, "Live hello"));
    }

    @Test
    public void aMessageJustAfterMidnightGetsItsOwnBubbleAfterTheDaySeparator() {
        // A fixed midnight in UTC; the messages sit 300000 ms (five minutes) before it and 120000
        // ms (two minutes) after it.
        long midnight = Instant.parse("2026-03-02T00:00:00Z").toEpochMilli();
        for (String[] message : new String[][]{{"Before midnight", "-300000"}, {"After midnight", "120000"}}) {
            AppComponent.getInstance().getChatDao().saveMessageId(new ChatMessage(UUID.randomUUID().toString(),
                    midnight + Long.parseLong(message[1]), message[0], null, "text", 0, String.valueOf(chatId), friend.msisdn));
        }
        ChatNavigatorImpl activity = open().get();

        // Both texts must be drawn, which needs the later message to be laid out in its own bubble
        // past the day separator.
        TestServer.waitUntil(() -> hasText(activity.chatFragment.chatList, "Before midnight")
                && hasText(activity.chatFragment.chatList, "After midnight"));
    }

    @Test
    public void aMessageArrivingAfterTheChatIsLeftIsNotifiedOnce() {
        open();
        // The chat must be registered as listening before the screen is left, or the later message
        // would never be heard.
        waitUntilConnected();
        // The user leaves the chat; the app stays alive in the background, listening to the chat.
        screen.pause().stop().destroy();
        // Cleared so tearDown does not pause and destroy an already destroyed screen.
        screen = null;
        String messageId = UUID.randomUUID().toString();
        long sentAt = System.currentTimeMillis();
        // The same messageId and sentAt are reused in the push below, so both deliveries describe
        // one message.
        FirebaseDatabase.getInstance().getReference("chats/" + chatId + "/messages/" + sentAt)
                .setValue(new FirebaseChatMessage(messageId, "Home yet?", friend.msisdn, "text", null, 0, friend.id));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification: the database message is notified once while no chat screen is
        // open.
        TestServer.waitUntil(() -> manager.getActiveNotifications().length == 1);
        // The notification's first action carries a remote input, so it can be replied to from the
        // notification.
        assertEquals(1, manager.getActiveNotifications()[0].getNotification().actions[0].getRemoteInputs().length);

        // The user swipes it away; the chat push for the same message comes after and shows nothing.
        manager.cancelAll();
        // Push data for the same message: chat id, sender, body, timestamp, type and the same
        // message id.
        Map<String, String> push = new HashMap<>();
        push.put("action", "5");
        push.put("c", String.valueOf(chatId));
        push.put("f", friend.msisdn);
        push.put("message", "Home yet?");
        push.put("ts", String.valueOf(sentAt));
        push.put("type", "text");
        push.put("id", messageId);
        // The messaging service is called directly, as it would be when the push arrives.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("app@fcm.example").setData(push).build());
        // Runs whatever the service posted to the main thread before counting notifications.
        ShadowLooper.idleMainLooper();
        // Still zero after the swipe: a push for an already-notified message id posts nothing
        // again.
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void sendsTextToTheChatButNoEmptyTextAndShowsItSent() {
        ChatNavigatorImpl activity = open().get();
        waitUntilConnected();
        EditText input = activity.findViewById(R.id.etMessage);

        // Clicked with the field still empty; the count of three below shows that this click sent
        // nothing.
        activity.findViewById(R.id.btnSendMessage).performClick();
        for (String text : new String[]{"Hello friend", "Still there?", "Bye"}) {
            input.setText(text);
            activity.findViewById(R.id.btnSendMessage).performClick();
        }

        TestServer.waitUntil(() -> PushTestSupport.chatBodies(chatId).contains("Bye"));
        // Three bodies for three non-empty texts, none for the empty click.
        assertEquals(3, PushTestSupport.chatBodies(chatId).size());
        // The field is cleared after each send.
        assertEquals("", input.getText().toString());
        TestServer.waitUntil(() -> hasText(activity.chatFragment.chatList, "Bye") && shownSent(activity));
        // No message of this chat is left marked unsent in the DAO.
        TestServer.waitUntil(() -> AppComponent.getInstance().getChatDao().getUnsentMessages(chatId).isEmpty());

        // Opened again, the chat draws the texts from what the app stored: still sent.
        screen.pause().stop().destroy();
        // Reopened, the chat is drawn from local storage, so the sent state must have been stored
        // as well as shown.
        ChatNavigatorImpl again = open().get();
        TestServer.waitUntil(() -> hasText(again.chatFragment.chatList, "Bye") && shownSent(again));
    }

    /** Whether the drawn bubbles of the user's own texts show their time, not the "not sent" mark. */
    private static boolean shownSent(ChatNavigatorImpl activity) {
        // Laid out first so the list has created its row views to inspect.
        ViewGroup list = activity.chatFragment.chatList;
        layout(list);
        boolean own = false;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only the user's own rows contain this mark; rows from others return null.
            View notSent = list.getChildAt(i).findViewById(R.id.ivChatIsSent);
            if (notSent != null) {
                own = true;
                // Any own row whose mark is still visible means a text is shown as unsent.
                if (notSent.getVisibility() != View.GONE) {
                    return false;
                }
            }
        }
        // False when no own row is drawn yet, so waitUntil keeps polling rather than passing on an
        // empty list.
        return own;
    }

    @Test
    public void resendsWhatWasNotSentWhenTheChatOpens() {
        // Written while the chat could not be reached: stored, not yet sent.
        AppComponent.getInstance().getChatDao().saveMessageId(new ChatMessage(UUID.randomUUID().toString(),
                System.currentTimeMillis() - 60000, "Written offline", String.valueOf(chatId), me.msisdn));

        // Opening the chat alone must push the stored message to the realtime chat.
        open();

        TestServer.waitUntil(() -> PushTestSupport.chatBodies(chatId).contains("Written offline"));
        // Once sent, the message must also be marked sent in the DAO.
        TestServer.waitUntil(() -> AppComponent.getInstance().getChatDao().getUnsentMessages(chatId).isEmpty());
    }

    @Test
    public void sendsAPhotoFromTheGalleryScaledAndUploaded() throws Exception {
        // 3200 by 2400; the sent image is expected at 1600 by 1200, half of each side with the 4:3
        // ratio kept.
        File picture = picture("holiday.jpg", 3200, 2400);
        ActivityController<ChatNavigatorImpl> controller = open();
        ChatNavigatorImpl activity = controller.get();
        waitUntilConnected();

        // The picture button opens a chooser dialog; its positive button takes the gallery path,
        // the negative one the camera path in the next test.
        activity.findViewById(R.id.ivBtnPic).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive)).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Paused before the result and resumed after it, in the order the platform delivers a
        // result to a screen that was in the background.
        controller.pause();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        controller.resume();

        TestServer.waitUntil(() -> uploaded("image") != null);
        String url = uploaded("image").attachmentResource;
        // The uploaded file is downloaded again to check the size that was actually sent.
        try (InputStream in = new URL(url).openStream()) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertEquals(1600, sent.getWidth());
            assertEquals(1200, sent.getHeight());
        }
        List<ChatMessage> stored = AppComponent.getInstance().getChatDao().getMessagesForChat(chatId);
        // The last message stored locally points at the same download URL as the one sent.
        assertEquals(url, stored.get(stored.size() - 1).getAttachmentResource());
    }

    @Test
    public void sendsACameraPhotoWhenTheScreenWasRecreatedWhileTheCameraWasOpen() throws Exception {
        ActivityController<ChatNavigatorImpl> controller = open();
        ChatNavigatorImpl activity = controller.get();
        waitUntilConnected();
        Onboarding.installCamera(activity);

        activity.findViewById(R.id.ivBtnPic).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative)).performClick();
        // The camera path asks for a permission first; the capture intent is started only after it
        // is granted.
        Onboarding.allowPermission(activity);
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Onboarding.cameraWritesPhoto(activity, capture, 640, 480);
        // The phone is turned while the camera is open; the chat screen is rebuilt behind it.
        controller.recreate();
        // The rebuilt instance from controller.get() receives the result, not the activity that
        // started the camera.
        controller.pause();
        // No data intent comes back; the photo must be found without one.
        shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
        controller.resume();

        TestServer.waitUntil(() -> uploaded("image") != null);
    }

    @Test
    public void recordsAVoiceMessageWhileTheMicIsHeldAndPlaysIt() throws Exception {
        // Granted up front so holding the mic records at once instead of asking for permission.
        shadowOf((Application) context).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Every media source reports a duration of 2000 ms to the player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ChatNavigatorImpl activity = open().get();
        waitUntilConnected();
        View mic = activity.findViewById(R.id.ivBtnMic);

        // The mic blinks while it is held: frames come only as the test lets time pass.
        ShadowChoreographer.setPaused(true);
        // Press at time 0 at (400, 700); the release below uses time 2500, matching the time held.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 700, 0));
        // The microphone's sound, as the recorder writes it to its file.
        String recording = ((ChatPresenter) activity.chatFragment.presenter).settingsStore.outputPath;
        Files.write(Paths.get(recording), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // 2500 ms of clock in 25 steps, each followed by idling the main looper.
        holdFor(2500);
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 2500, MotionEvent.ACTION_UP, 400, 700, 0));

        // Screen frames, and the messages waiting behind them, come as time passes.
        FirebaseChatMessage[] voice = new FirebaseChatMessage[1];
        // Frames are paused, so each poll must move the clock 100 ms or the upload never goes on.
        TestServer.waitUntil(() -> {
            holdFor(100);
            return (voice[0] = uploaded("audio")) != null;
        });
        // Duration 2, with the mic held 2500 ms and every source reporting 2000 ms.
        assertEquals(2, voice[0].attachmentDuration);
        // A tap before the bubble's player is ready (it is prepared again each time the row is
        // bound) is ignored, so the user taps again until it plays.
        TestServer.waitUntil(() -> {
            holdFor(100);
            // Searched afresh on each poll, since the row, and its bubble, can be bound again.
            AudioBubble bubble = find(activity.chatFragment.chatList, AudioBubble.class);
            if (bubble == null || !bubble.prepared) {
                return false;
            }
            bubble.playPauseButton.performClick();
            // Passes only when the click actually started playback.
            return bubble.mediaPlayer.isPlaying();
        });
    }

    @Test
    public void opensAPhotoFullSize() throws Exception {
        // The friend's device uploads a photo and sends it to the chat.
        StorageReference stored = FirebaseStorage.getInstance().getReference("chat_files/image_1.jpg");
        // An 800 by 600 photo is put in storage as the friend's upload; its download URL goes into
        // the chat message.
        UploadTask upload = stored.putFile(Uri.fromFile(picture("beach.jpg", 800, 600)));
        TestServer.waitUntil(upload::isComplete);
        Task<Uri> url = stored.getDownloadUrl();
        TestServer.waitUntil(url::isComplete);
        ChatNavigatorImpl activity = open().get();
        waitUntilConnected();
        FirebaseDatabase.getInstance().getReference("chats/" + chatId + "/messages/" + System.currentTimeMillis())
                .setValue(new FirebaseChatMessage(UUID.randomUUID().toString(), null, friend.msisdn, "image", url.getResult().toString(), 0, friend.id));

        // Polled until the friend's image row exists, then clicked.
        TestServer.waitUntil(() -> find(activity.chatFragment.chatList, R.id.iivChatImageOther) != null);
        find(activity.chatFragment.chatList, R.id.iivChatImageOther).performClick();

        // The viewer is started from the application context, so it is read from the application's
        // shadow.
        Intent viewer = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(BigImageViewerNavigatorImpl.class.getName(), viewer.getComponent().getClassName());
        BigImageViewerNavigatorImpl screen = Robolectric.buildActivity(BigImageViewerNavigatorImpl.class, viewer).setup().get();
        android.widget.ImageView photo = screen.findViewById(R.id.pvImage);
        // Picasso batches its results for 200 ms on its own looper: the clock moves on while waiting.
        TestServer.waitUntil(() -> {
            // Each poll moves the looper 50 ms, so the 200 ms batch is delivered within four
            // polls.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return photo.getDrawable() instanceof BitmapDrawable;
        });
        // Width 800 matches the uploaded photo, so the viewer shows it at full size.
        assertEquals(800, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void leavesAGroupChatFromItsInfoScreen() {
        PushTestSupport.Account third = PushTestSupport.register(server, "600555666", "Third");
        // The friend creates the group with this user and a third member, using the friend's
        // token, so the user only joins it.
        long groupId = JsonParser.parseString(server.call("POST", "/chat/", "{\"title\":\"Climbers\",\"chat_members\":[" + me.id + "," + third.id + "]}",
                friend.token)).getAsJsonObject().get("id").getAsLong();
        // Main lists the group chat; a tap on its row opens the chat's info screen.
        ActivityController<MainNavigatorImpl> main = Robolectric.buildActivity(MainNavigatorImpl.class).setup();
        // Fragment 0 of Main is the wave list where chats appear as rows.
        WaveView waves = (WaveView) main.get().fragments[0];
        TestServer.waitUntil(() -> MainNavigatorImplTest.row(waves, "Climbers") != null);
        MainNavigatorImplTest.row(waves, "Climbers").performClick();
        // Main is paused before the started intent is read, as when the info screen covers it.
        main.pause();
        Intent opened = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        WaveConfigurationNavigatorImpl info = Robolectric.buildActivity(WaveConfigurationNavigatorImpl.class, opened).setup().get();

        info.findViewById(R.id.ivBtnMore).performClick();
        ArrayList<View> leave = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(leave, context.getString(R.string.map_action_leave_group), View.FIND_VIEWS_WITH_TEXT);
        // The first view whose text matches the leave label.
        View item = leave.get(0);
        // The click listener may sit on a parent of the label, so the search climbs until a view
        // has one.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Confirms the leave in the dialog that follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();

        // The leave ends with the info screen closing, posted from the leave's own thread.
        TestServer.waitUntil(() -> AppComponent.getInstance().createTimestampProvider().getContactChat(groupId) == null && info.isFinishing());
        // The third member stays in the group on the server.
        assertTrue(server.call("GET", "/chat/" + groupId + "/", null, friend.token).contains("\"id\":" + third.id));
        // The trailing comma keeps one id from matching a longer id with the same prefix, such as
        // 5 against 51.
        assertFalse(server.call("GET", "/chat/" + groupId + "/", null, friend.token).contains("\"id\":" + me.id + ","));

        // Back on Main, the list reloads without the group chat and goes on drawing its rows.
        shadowOf(main.get()).receiveResult(opened, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        main.resume();
        // Waiting also for the adapter to settle, so the row check below reads the reloaded list.
        TestServer.waitUntil(() -> MainNavigatorImplTest.row(waves, "Climbers") == null && !waves.waveList.hasPendingAdapterUpdates());
        // The friend's row still shows once the group row is gone.
        assertNotNull(MainNavigatorImplTest.row(waves, "Friend"));
    }

    /** Lets time pass in steps of a tenth of a second. */
    private static void holdFor(long millis) {
        // Steps are min(100, remaining); 250 ms runs as 100, 100 and 50.
        for (long passed = 0; passed < millis; passed += 100) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(Math.min(100, millis - passed)));
            // Idling after each step runs the frames and messages that step made due.
            ShadowLooper.idleMainLooper();
        }
    }

    /** Opens the chat as the wave list does, which has stored the chat and its members. */
    private ActivityController<ChatNavigatorImpl> open() {
        // Stored before the screen is built, as the wave list stores the chat and its members
        // before opening it.
        PushTestSupport.storeChat(chatId);
        Intent intent = new Intent(context, ChatNavigatorImpl.class)
                .putExtra("chat_id", chatId)
                .putExtra("chat_title", "Friend")
                .putExtra("chat_count_people", 2)
                .putExtra("parent_activity", "main_activity")
                .putExtra("user_id", -1L);
        // setup runs create, start and resume; keeping the controller lets tests pause, recreate
        // or destroy this screen.
        screen = Robolectric.buildActivity(ChatNavigatorImpl.class, intent).setup();
        return screen;
    }

    private void waitUntilConnected() {
        // The registry keys chats by the chat id as a string; the key appears once the chat is
        // connected.
        TestServer.waitUntil(() -> FirebaseChatManager.getInstance().getChatRegistry().getChatsById().containsKey(String.valueOf(chatId)));
    }

    /** The image or audio message in the realtime chat, once its upload has finished. */
    private FirebaseChatMessage uploaded(String type) {
        for (FirebaseChatMessage message : PushTestSupport.chatMessages(chatId)) {
            // A message whose attachment is not yet an http URL counts as not uploaded.
            if (type.equals(message.type) && message.attachmentResource.startsWith("http")) {
                return message;
            }
        }
        return null;
    }

    private File picture(String name, int width, int height) throws Exception {
        // Written to the cache dir, so the file path works with Uri.fromFile.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap of the given size, saved as JPEG at quality 90.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void layout(View view) {
        // Exact 480 by 800 specs, so the list lays out the same rows on every call.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    private static boolean hasText(View view, String text) {
        layout(view);
        return find(view, text);
    }

    private static boolean find(View view, String text) {
        // Matches any TextView whose text contains the given text, not only one equal to it.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first; the first match in child order is returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View list, int id) {
        // Laid out before the search so rows that have only just arrived exist as views.
        layout(list);
        return list.findViewById(id);
    }

}
