/*
 * Tests the main screen's wave list, search, add menu and profile tab under Robolectric against a
 * test server, signed in each time as "Dee". A test seeds the server as other accounts through
 * server.call, and may also install the phone's address book. It then builds MainNavigatorImpl and
 * clicks views. waitFor polls a condition while idling the main looper, until the list, a dialog,
 * a toast or the server reflects the action. Screens the app starts are read from the
 * application's started-activity queue by nextStarted. rows/row find list rows by their exact name
 * text and return the clickable parent.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;
import android.net.Uri;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.obvovo.R;
import com.obvovo.PhoneBook;
import com.obvovo.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.contacts.SearchResultsAdapter;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.MainContact;
import com.obvovo.data.entity.Wave;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import com.facebook.FacebookSdk;
import com.google.firebase.messaging.RemoteMessage;
import com.obvovo.services.MyFirebaseMessagingService;

import app.presenter.WavePresenter;
import app.ui.WaveView;

@RunWith(RobolectricTestRunner.class)
public class MainNavigatorImplTest {

    /**
     * Screens started from any activity are queued on this application's shadow, which nextStarted
     * reads.
     */
    private Application app;
    private TestServer server;
    private String token;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.start();
        // The token is kept so tests can read /me/ and act as the signed-in user on the server.
        token = MainScreenSession.signIn(server, "600100400", "Dee");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checks first, then sleeps 25 ms and idles the main looper each round, so UI work posted by
     * background results runs between checks.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean reached = false;
        // Gives up after 15 seconds; reached holds the last check so the assertion reports it.
        long end = System.currentTimeMillis() + 15000;
        while (!(reached = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", reached);
    }

    /**
     * Pops started intents until one targets the given class, or returns null when the queue runs
     * out. Intents for other screens are consumed on the way, so a later call cannot find them.
     */
    private Intent nextStarted(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void splashWithAStoredSessionOpensMain() throws Exception {
        Robolectric.buildActivity(SplashNavigatorImpl.class).setup();
        Intent[] main = new Intent[1];
        // main[0] keeps the intent once it is found, because nextStarted removes it from the queue
        // and a later poll would return null.
        waitFor(() -> (main[0] = main[0] != null ? main[0] : nextStarted(MainNavigatorImpl.class)) != null);
    }

    /** The phone's address book: Eve, Fay and Hal use the app, Gus does not. */
    static final Object[][] PHONE_CONTACTS = {
            new Object[]{"+34 600 100 401", "Eve", 1L, "k1"},
            new Object[]{"+34 600 100 402", "Fay", 2L, "k2"},
            new Object[]{"+34 600 100 403", "Hal", 3L, "k3"},
            new Object[]{"+34 600 100 409", "Gus", 4L, "k4"},
    };

    @Test
    public void waveListShowsWavesChatsAndContactsRefreshesSearchesAndOpensTheAddMenu() throws Exception {
        PhoneBook.install(PHONE_CONTACTS);
        // The signed-in user's id is needed as a member when other accounts create waves and
        // chats.
        long me = new JSONObject(server.call("GET", "/me/", null, token)).getLong("id");
        String eve = MainScreenSession.account(server, "600100401", "Eve").getString("token");
        String fay = MainScreenSession.account(server, "600100402", "Fay").getString("token");
        long hal = MainScreenSession.account(server, "600100403", "Hal").getLong("id");
        // Eve asks the user for a wave, so Eve has a row before any address-book sync.
        long wave = new JSONObject(server.call("POST", "/waves/", new JSONObject().put("wave_members_ids", new JSONArray().put(me)).toString(), eve)).getLong("id");

        ActivityController<MainNavigatorImpl> controller = Robolectric.buildActivity(MainNavigatorImpl.class).setup();
        MainNavigatorImpl main = controller.get();
        // fragments[0] is the wave list tab; fragments[1] is the profile tab used further down.
        WaveView waves = (WaveView) main.fragments[0];
        waitFor(() -> row(waves, "Eve") != null);
        WavePresenter presenter = (WavePresenter) waves.presenter;

        // Pull to refresh syncs the address book: Fay and Hal, with no wave or chat, join the list.
        waves.refreshLayout.setRefreshing(true);
        // Setting refreshing first makes the call act like a pull; the wait below ends only after
        // the presenter clears it.
        presenter.loadContacts();
        waitFor(() -> !waves.refreshLayout.isRefreshing() && row(waves, "Fay") != null && row(waves, "Hal") != null);
        // A pull soon after reloads the list from the server: Fay's new chat and the wave the user
        // asked Hal for take their places, each listed once.
        long chat = new JSONObject(server.call("POST", "/chat/", new JSONObject().put("chat_members", new JSONArray().put(me)).toString(), fay)).getLong("id");
        server.call("POST", "/waves/", new JSONObject().put("wave_members_ids", new JSONArray().put(hal)).toString(), token);
        // Advances the main looper's clock by five seconds and runs anything due in that time
        // before the second pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waves.refreshLayout.setRefreshing(true);
        presenter.loadContacts();
        // Expects two waves (Eve's and the one asked of Hal) and one chat (Fay's). It also waits
        // for the adapter to have no pending updates, so the drawn rows match its items.
        waitFor(() -> !waves.refreshLayout.isRefreshing() && count(presenter, c -> c.getWave() != null) == 2
                && count(presenter, c -> c.getContactChat() != null) == 1 && !waves.waveList.hasPendingAdapterUpdates());
        for (String name : new String[]{"Eve", "Fay", "Hal"}) {
            assertEquals(name, 1, rows(waves, name).size());
        }
        // Eve waits for the user's answer; the user waits for Hal's.
        assertTrue(status(waves, "Eve"), status(waves, "Eve").startsWith("Waiting for your answer "));
        assertTrue(status(waves, "Hal"), status(waves, "Hal").startsWith("Waiting for an answer "));

        // A tap on a row opens its wave or its chat.
        row(waves, "Eve").performClick();
        // The tapped row's intent carries the wave as the "wave" extra, and its id must match the
        // one the server returned.
        assertEquals(wave, ((Wave) nextStarted(WaveConfigurationNavigatorImpl.class).getSerializableExtra("wave")).safeId());
        row(waves, "Fay").performClick();
        assertEquals(chat, ((ContactChat) nextStarted(WaveConfigurationNavigatorImpl.class).getSerializableExtra("contact_chat")).safeId());

        // Search, back on the screen: the address-book contacts stored by the sync, filtered by name.
        controller.pause().resume();
        main.findViewById(R.id.llSearchButton).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.flSearch).getVisibility());
        SearchResultsAdapter results = (SearchResultsAdapter) main.searchFragment.adapter;
        // Three results: Eve, Fay and Hal from the address book, because Gus does not use the app.
        waitFor(() -> results.getItemCount() == 3);
        main.searchFragment.searchInput.setText("ha");
        waitFor(() -> results.getItemCount() == 1);
        // The stored number is the address-book number without its spaces.
        assertEquals("+34600100403", results.filteredContacts.get(0).getUser().getMsisdn());
        // Back closes the open search panel instead of leaving the screen.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.flSearch).getVisibility());

        // The add button opens the add menu; its invite entry closes it and opens Invite friends.
        main.findViewById(R.id.ibtnAdd).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.svAddOptions).getVisibility());
        main.findViewById(R.id.llBtnInviteFriends).performClick();
        assertNotNull(nextStarted(InviteFriendsNavigatorImpl.class));
        assertEquals(View.GONE, main.findViewById(R.id.svAddOptions).getVisibility());
    }

    @Test
    public void aNewChatPushWithMainOpenPutsTheChatAtTheTopOfTheList() throws Exception {
        PhoneBook.install(PHONE_CONTACTS);
        long me = new JSONObject(server.call("GET", "/me/", null, token)).getLong("id");
        String eve = MainScreenSession.account(server, "600100401", "Eve").getString("token");
        String fay = MainScreenSession.account(server, "600100402", "Fay").getString("token");
        String hal = MainScreenSession.account(server, "600100403", "Hal").getString("token");
        server.call("POST", "/waves/", new JSONObject().put("wave_members_ids", new JSONArray().put(me)).toString(), eve);
        // Only the wave list tab is kept; the activity stays open while the pushes arrive.
        WaveView waves = (WaveView) Robolectric.buildActivity(MainNavigatorImpl.class).setup().get().fragments[0];
        waitFor(() -> row(waves, "Eve") != null);

        // Fay, not listed yet, gets a new row; Hal, listed after the address-book sync, has his row moved.
        aNewChatShowsOnTop(waves, me, fay, "+34600100402", "Fay");
        // The sync lists Hal without a wave or chat, so his row already exists before his chat's
        // push arrives.
        waves.refreshLayout.setRefreshing(true);
        ((WavePresenter) waves.presenter).loadContacts();
        waitFor(() -> !waves.refreshLayout.isRefreshing() && row(waves, "Hal") != null);
        aNewChatShowsOnTop(waves, me, hal, "+34600100403", "Hal");
    }

    /** The partner starts a chat; its push leaves the top drawn row reading "Chat", and a tap opens that chat. */
    private void aNewChatShowsOnTop(WaveView waves, long me, String partner, String msisdn, String name) throws Exception {
        // The partner creates a chat with the signed-in user as its member, so the server knows
        // the chat id carried in the push.
        long chat = new JSONObject(server.call("POST", "/chat/", new JSONObject().put("chat_members", new JSONArray().put(me)).toString(), partner)).getLong("id");
        // The push is handed straight to the messaging service. Its data carries the chat id, the
        // partner's number and name, and a message.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm.example")
                .setData(Map.of("action", "8", "c", String.valueOf(chat), "f", msisdn, "u", name, "message", name + " wants to chat")).build());

        waitFor(() -> {
            // Child 0 is the topmost drawn row of the list.
            View top = waves.waveList.getChildAt(0);
            // Walks up from the named row's view toward the list, to see whether that row sits
            // inside the top child.
            for (View view = row(waves, name); view != null && view != waves.waveList; view = (View) view.getParent()) {
                if (view == top) {
                    // Once the row is on top, its status must read the chat status string.
                    return status(waves, name).equals(waves.getString(R.string.main_status_chat));
                }
            }
            return false;
        });
        row(waves, name).performClick();
        assertEquals(chat, ((ContactChat) nextStarted(WaveConfigurationNavigatorImpl.class).getSerializableExtra("contact_chat")).safeId());
    }

    /** The rows drawn in Main's list whose name reads as given. */
    static List<View> rows(WaveView waves, String name) {
        ArrayList<View> names = new ArrayList<>();
        // findViewsWithText matches text that only contains the name, ignoring case, so the next
        // line keeps exact matches only.
        waves.waveList.findViewsWithText(names, name, View.FIND_VIEWS_WITH_TEXT);
        names.removeIf(view -> !name.equals(((TextView) view).getText().toString()));
        return names.stream().map(view -> {
            // Each name view is replaced by its first parent with a click listener, the row the
            // user taps.
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view;
        }).collect(Collectors.toList());
    }

    private static String status(WaveView waves, String name) {
        // Reads the status line inside the row found by name.
        return ((TextView) row(waves, name).findViewById(R.id.tvContactStatus)).getText().toString();
    }

    static View row(WaveView waves, String name) {
        List<View> rows = rows(waves, name);
        // Returns null instead of throwing when no drawn row has that name, so polls can test for
        // it.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static long count(WavePresenter presenter, Predicate<MainContact> kind) {
        // Counts the adapter's items, not drawn rows, that match the given kind.
        return presenter.contactsAdapter.items.stream().filter(kind).count();
    }

    private MainNavigatorImpl openProfile() {
        MainNavigatorImpl main = Robolectric.buildActivity(MainNavigatorImpl.class).setup().get();
        // Page 1 is the profile tab; idling the looper lets its fragment create its view before
        // the test clicks in it.
        main.viewPager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void profileMenuOpensItsScreens() throws Exception {
        // Each click starts one screen, and nextStarted takes it off the queue before the next
        // click.
        View profile = openProfile().fragments[1].getView();
        profile.findViewById(R.id.poiAbout).performClick();
        assertNotNull(nextStarted(AboutNavigatorImpl.class));
        profile.findViewById(R.id.poiCredits).performClick();
        assertNotNull(nextStarted(CreditsNavigatorImpl.class));
        profile.findViewById(R.id.poiChoose).performClick();
        assertNotNull(nextStarted(ChooseTheWayNavigatorImpl.class));
        profile.findViewById(R.id.btnInvite).performClick();
        assertNotNull(nextStarted(InviteFriendsNavigatorImpl.class));
        profile.findViewById(R.id.poiAds).performClick();
        assertNotNull(nextStarted(AdsNavigatorImpl.class));
    }

    @Test
    public void walkthroughFromTheProfileShowsItsFirstStepOnTheWaveList() throws Exception {
        // Location permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainNavigatorImpl main = openProfile();
        WavePresenter waves = (WavePresenter) ((WaveView) main.fragments[0]).presenter;
        // Waits until the wave list presenter has loaded its contacts before the walkthrough
        // starts.
        waitFor(() -> waves.contacts != null);
        main.fragments[1].getView().findViewById(R.id.poiWalktrough).performClick();
        // Starting the walkthrough switches the pager back to the wave list.
        assertEquals(0, main.viewPager.getCurrentItem());
        String first = main.getString(R.string.walkthrough_first_screen_dialog_title);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && first.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString()));
    }

    @Test
    public void profileEditsTheNameOnTheServer() throws Exception {
        View profile = openProfile().fragments[1].getView();
        // Tapping the name opens its edit field, which Done saves.
        profile.findViewById(R.id.tvName).performClick();
        ((EditText) profile.findViewById(R.id.etName)).setText("Zed");
        profile.findViewById(R.id.btnDone).performClick();
        TextView name = profile.findViewById(R.id.tvName);
        waitFor(() -> "Zed".equals(name.getText().toString()));
        assertEquals("Zed", new JSONObject(server.call("GET", "/me/", null, token)).getString("nickname"));
    }

    @Test
    public void profilePhotoFromTheGalleryIsCroppedAndUploaded() throws Exception {
        MainNavigatorImpl main = openProfile();
        main.fragments[1].getView().findViewById(R.id.ibChangePicture).performClick();
        // The profile screen starts the picture picker for a result; its intent is reused below to
        // deliver that result.
        Intent change = shadowOf(main).getNextStartedActivityForResult().intent;
        ChangeProfilePictureNavigatorImpl picker =
                Robolectric.buildActivity(ChangeProfilePictureNavigatorImpl.class, change).setup().get();
        picker.findViewById(R.id.btnChooseFromLibrary).performClick();
        // Grants the permission request the gallery button raised, so the picker goes on to open
        // the gallery.
        Onboarding.allowPermission(picker);
        File photo = new File(picker.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 400 by 300 PNG is written so the picker and cropper have an image to load.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Onboarding.answer(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Called by hand after each delivered result, so the picker acts on the result as it would
        // after returning.
        picker.onPostResume();
        Intent crop = shadowOf(picker).getNextStartedActivityForResult().intent;
        ImageCropperNavigatorImpl cropper = Robolectric.buildActivity(ImageCropperNavigatorImpl.class, crop).setup().get();
        shadowOf(cropper).clickMenuItem(R.id.action_crop);
        // The cropper's result code and intent are passed back to the picker under the crop
        // request.
        shadowOf(picker).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        picker.onPostResume();
        assertTrue(picker.isFinishing());

        // The picker's final result reaches the profile screen, which uploads the picture.
        shadowOf(main).receiveResult(change, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload is done once /me/ reports a path containing "/media/".
        waitFor(() -> server.call("GET", "/me/", null, token).contains("/media/"));
    }

    @Test
    public void facebookLinkThatFailsLeavesTheProfileUnlinkedWithAMessage() throws Exception {
        MainNavigatorImpl main = openProfile();
        View facebook = main.fragments[1].getView().findViewById(R.id.poiFacebook);
        facebook.performClick();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertTrue(FacebookSdk.isFacebookRequestCode(login.requestCode));
        // A cancelled login shows no message.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // Facebook's servers are not there: the login ends without a result, as an error.
        facebook.performClick();
        // RESULT_OK with no data makes the login end in an error.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        String error = main.getString(R.string.error_login_facebook);
        waitFor(() -> ShadowToast.getLatestToast() != null && error.equals(((TextView) ShadowToast.getLatestToast()
                .getView().findViewById(R.id.tvMessageWaveToast)).getText().toString()));
        // The Facebook entry stays clickable after the failure.
        assertTrue(facebook.isClickable());
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndKeepsTheAccount() throws Exception {
        // The profile's action button opens the first of two dialogs.
        openProfile().fragments[1].getView().findViewById(R.id.btnAction).performClick();
        // Confirm the logout dialog, then pick "log out" in the second one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Logging out ends on the splash screen.
        waitFor(() -> nextStarted(SplashNavigatorImpl.class) != null);
        // The old token is rejected by the server.
        assertTrue(server.call("GET", "/me/", null, token).contains("Invalid token"));
        // The account still exists: logging in with its number and password still returns a token.
        assertTrue(server.post("/api-token-auth/", "{\"username\":\"+34600100400\",\"password\":\"secret1\"}").contains("token"));
        // The locally stored API token is cleared.
        assertEquals("", app.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getString("ownuser_api_token", ""));
    }

    @Test
    public void logoutDialogDeletesTheAccountOnTheServer() throws Exception {
        openProfile().fragments[1].getView().findViewById(R.id.btnAction).performClick();
        // Confirm the logout dialog, then pick "delete account" in the second one.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // The negative button of the second dialog deletes the account instead of only logging
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        waitFor(() -> nextStarted(SplashNavigatorImpl.class) != null);
        assertTrue(server.call("GET", "/me/", null, token).contains("Invalid token"));
        // After deletion, logging in with the same number and password is refused.
        assertTrue(server.post("/api-token-auth/", "{\"username\":\"+34600100400\",\"password\":\"secret1\"}").contains("Unable to log in"));
    }
}
