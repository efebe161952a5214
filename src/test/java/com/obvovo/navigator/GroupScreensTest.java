/*
 * Runs the group screens under Robolectric against a test server started for each test, with three
 * registered accounts and the first one signed in on the app context, so every screen acts as that
 * user. A test opens a screen through an intent, clicks its views, and reads the intent the screen
 * starts next or the result it sets. answer() passes those results back to the wave screen in the
 * order Android uses on return. The test then polls with TestServer.waitUntil until the screen or
 * the server's JSON shows the change.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvovo.R;
import com.obvovo.TestServer;
import com.obvovo.data.entity.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import push.PushTestSupport;

/**
 * Naming a group, renaming a wave or chat and editing members, on the screens the wave screen
 * opens for it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so no wave or chat carries over between
     * tests.
     */
    private TestServer server;
    private Context context;
    private PushTestSupport.Account me;
    private PushTestSupport.Account friend;
    private PushTestSupport.Account third;

    @Before
    public void setUp() {
        server = TestServer.start();
        context = ApplicationProvider.getApplicationContext();
        // Each account's msisdn has three characters before these digits; user() strips them,
        // which is why rows are later found by names such as "User 600200003".
        me = PushTestSupport.register(server, "600200001");
        friend = PushTestSupport.register(server, "600200002");
        third = PushTestSupport.register(server, "600200003");
        // Only this account is signed in; friend and third act solely through their tokens in
        // server calls.
        PushTestSupport.signIn(context, me);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aGroupIsCreatedFromTheChosenMembers() {
        // Opened for one person through the "user" extra, so choosing more members must turn the
        // conversation into a group.
        ActivityController<WaveConfigurationNavigatorImpl> wave = Robolectric.buildActivity(WaveConfigurationNavigatorImpl.class,
                new Intent(context, WaveConfigurationNavigatorImpl.class).putExtra("user", user(friend))).setup();
        // The "more" listener is called directly with a null view, so the test does not depend on
        // the faces being laid out.
        wave.get().configurationFragment.facesAdapter.onMoreClickListener.onClick(null);
        // Takes the intent the wave screen started, without running that screen; its answer is
        // faked on the next step.
        Intent members = shadowOf(wave.get()).getNextStartedActivity();
        assertEquals(EditGroupMembersNavigatorImpl.class.getName(), members.getComponent().getClassName());
        // With two members chosen, the wave screen goes on to start the naming screen, checked
        // just below.
        answer(wave, members, new Intent().putExtra("users", users(friend, third)));

        Intent naming = shadowOf(wave.get()).getNextStartedActivity();
        assertEquals(CreateGroupNavigatorImpl.class.getName(), naming.getComponent().getClassName());
        // Built from the captured intent, so the naming screen gets exactly the extras the wave
        // screen put in it.
        Activity group = Robolectric.buildActivity(CreateGroupNavigatorImpl.class, naming).setup().get();
        ((EditText) group.findViewById(R.id.etGroupName)).setText("Hikers");
        group.findViewById(R.id.tvActionBarAction).performClick();
        // The result intent holds whatever the naming screen set after its action was tapped.
        answer(wave, naming, shadowOf(group).getResultIntent());

        // Waits until the wave screen shows the name taken from the naming screen's result.
        TestServer.waitUntil(() -> "Hikers".contentEquals(wave.get().configurationFragment.groupNameText.getText()));
        // Read with third's token: the new group shows up for an invited member as the first entry
        // of "contacts_chat".
        JsonObject chat = JsonParser.parseString(server.call("GET", "/waves/", null, third.token)).getAsJsonObject()
                .getAsJsonArray("contacts_chat").get(0).getAsJsonObject();
        assertEquals("Hikers", chat.get("title").getAsString());
    }

    @Test
    public void membersEditedOnAGroupWaveReachTheServer() {
        // Created directly on the server by the signed-in user, with friend and third as members.
        long waveId = id(server.call("POST", "/waves/", "{\"title\":\"Hikers\",\"wave_members_ids\":[" + friend.id + "," + third.id + "]}", me.token));
        // Fetched through the app's own wave API, so the screen gets the same entity type it gets
        // in normal use.
        com.obvovo.data.entity.Wave stored = (com.obvovo.data.entity.Wave) app.di.AppComponent.getInstance().getWaveApi().getWave(waveId).value;
        ActivityController<WaveConfigurationNavigatorImpl> wave = Robolectric.buildActivity(WaveConfigurationNavigatorImpl.class,
                new Intent(context, WaveConfigurationNavigatorImpl.class).putExtra("wave", stored)).setup();
        wave.get().configurationFragment.facesAdapter.onMoreClickListener.onClick(null);
        Intent members = shadowOf(wave.get()).getNextStartedActivity();
        assertEquals(EditGroupMembersNavigatorImpl.class.getName(), members.getComponent().getClassName());
        // Third is left out of the answer, so the save must remove third from the wave.
        answer(wave, members, new Intent().putExtra("users", users(me, friend)));

        // Third's wave list empties once the edit reaches the server; friend, still a member,
        // keeps exactly one wave.
        TestServer.waitUntil(() -> JsonParser.parseString(server.call("GET", "/waves/", null, third.token)).getAsJsonObject()
                .getAsJsonArray("waves").size() == 0);
        assertEquals(1, JsonParser.parseString(server.call("GET", "/waves/", null, friend.token)).getAsJsonObject()
                .getAsJsonArray("waves").size());
    }

    @Test
    public void aWaveIsRenamed() {
        long waveId = id(server.call("POST", "/waves/", "{\"title\":\"Hikers\",\"wave_members_ids\":[" + friend.id + "," + third.id + "]}", me.token));
        Activity screen = Robolectric.buildActivity(CreateGroupNavigatorImpl.class, new Intent(context, CreateGroupNavigatorImpl.class)
                .putExtra("users", users(friend, third)).putExtra("wave_id", waveId).putExtra("change_name_old", "Hikers")).setup().get();
        // Passing "change_name_old" prefills the name field.
        assertEquals("Hikers", ((EditText) screen.findViewById(R.id.etGroupName)).getText().toString());
        ((EditText) screen.findViewById(R.id.etGroupName)).setText("Climbers");
        screen.findViewById(R.id.tvActionBarAction).performClick();

        // The screen finishes only after the rename is handled, so its result and the server are
        // checked after that.
        TestServer.waitUntil(screen::isFinishing);
        assertEquals("Climbers", shadowOf(screen).getResultIntent().getStringExtra("group_title"));
        // Read with friend's token, so the new title is checked as another member sees it.
        assertEquals("Climbers", JsonParser.parseString(server.call("GET", "/waves/" + waveId + "/", null, friend.token))
                .getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void aChatIsRenamed() {
        // Same flow as the wave rename, but "chat_id" makes the screen rename a chat through the
        // /chat/ endpoint.
        long chatId = id(server.call("POST", "/chat/", "{\"title\":\"Hikers\",\"chat_members\":[" + friend.id + "," + third.id + "]}", me.token));
        Activity screen = Robolectric.buildActivity(CreateGroupNavigatorImpl.class, new Intent(context, CreateGroupNavigatorImpl.class)
                .putExtra("users", users(friend, third)).putExtra("chat_id", chatId).putExtra("change_name_old", "Hikers")).setup().get();
        ((EditText) screen.findViewById(R.id.etGroupName)).setText("Climbers");
        screen.findViewById(R.id.tvActionBarAction).performClick();

        TestServer.waitUntil(screen::isFinishing);
        assertEquals("Climbers", JsonParser.parseString(server.call("GET", "/chat/" + chatId + "/", null, friend.token))
                .getAsJsonObject().get("title").getAsString());
    }

    @Test
    public void aMemberIsRemovedFromTheList() {
        EditGroupMembersNavigatorImpl screen = Robolectric.buildActivity(EditGroupMembersNavigatorImpl.class,
                new Intent(context, EditGroupMembersNavigatorImpl.class).putExtra("users", users(me, friend, third))).setup().get();
        // Waits for the adapter to hold the three members before a row is looked up.
        TestServer.waitUntil(() -> screen.membersSlider.adapter.members.size() >= 3);
        // Clicking the row toggles that member out of the chosen set.
        row(screen, "User 600200003").performClick();
        screen.actionBarAction.performClick();

        ArrayList<Long> chosen = new ArrayList<>();
        for (Object user : (ArrayList<?>) shadowOf(screen).getResultIntent().getSerializableExtra("users")) {
            chosen.add(((User) user).getId());
        }
        assertTrue(chosen.contains(friend.id));
        assertFalse(chosen.contains(third.id));
        // The own user, already among the members, is not added again.
        assertEquals(2, chosen.size());
    }

    /**
     * Starts the screen already holding ten members and checks the action button's visibility
     * before and after one row is clicked.
     */
    @Test
    public void aGroupHoldsAtMostTenMembers() {
        ArrayList<User> many = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // For i = 9 this gives id 109 and the name "User 600300009", the row clicked below.
            many.add(new User((long) 100 + i, "60030000" + i, "+3460030000" + i, "User 60030000" + i, null, null, null));
        }
        EditGroupMembersNavigatorImpl screen = Robolectric.buildActivity(EditGroupMembersNavigatorImpl.class,
                new Intent(context, EditGroupMembersNavigatorImpl.class).putExtra("users", many)).setup().get();
        // With all ten users passed in, the action button stays hidden.
        assertEquals(View.GONE, screen.actionBarAction.getVisibility());
        row(screen, "User 600300009").performClick();
        assertEquals(View.VISIBLE, screen.actionBarAction.getVisibility());
    }

    /**
     * Finds the clickable row whose text contains the given name in the member list.
     */
    private static View row(Activity screen, String name) {
        View list = screen.findViewById(R.id.rwEntityList);
        // The list is measured and laid out at 480 by 4000 pixels so its rows exist as views
        // before they are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        ArrayList<View> found = new ArrayList<>();
        list.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match, which is usually the name TextView inside a row.
        View view = found.get(0);
        // Climbs the parents up to the first view with a click listener, which is the row that
        // handles the tap.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Hands the answer of the screen it opened back to the wave screen, as Android does on return. */
    private static void answer(ActivityController<WaveConfigurationNavigatorImpl> wave, Intent request, Intent data) {
        // The result is delivered while the screen is paused, and then resume and postResume run,
        // so code that acts on the result during those steps is reached.
        wave.pause();
        shadowOf(wave.get()).receiveResult(request, Activity.RESULT_OK, data);
        wave.resume().postResume();
    }

    private static User user(PushTestSupport.Account account) {
        // Fills id, the number without its first three characters, the full msisdn and the display
        // name "User " plus that number; the other fields stay null.
        return new User(account.id, account.msisdn.substring(3), account.msisdn, "User " + account.msisdn.substring(3), null, null, null);
    }

    private static ArrayList<User> users(PushTestSupport.Account... accounts) {
        ArrayList<User> users = new ArrayList<>();
        for (PushTestSupport.Account account : accounts) {
            users.add(user(account));
        }
        return users;
    }

    /**
     * Reads the "id" field of a JSON object response as a long, for example the id of a wave or
     * chat that was just created.
     */
    private static long id(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("id").getAsLong();
    }
}
