/*
 * Tests the wave configuration screen across two or three registered accounts on a local
 * TestServer. One account requests or manages a wave, and another answers it from the same
 * activity. setUp starts the server and registers two accounts. Each test prepares state through
 * direct API calls, signs in as one account through PushTestSupport and opens the activity with a
 * single extra whose key ("user", "contact_chat" or "wave") selects what it configures. It then
 * clicks a button and polls the server or local tables. Helpers load a wave or chat the way the
 * app does, read an account's wave list or member state from the server, and fetch the next
 * started activity.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvovo.R;
import com.obvovo.TestServer;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.User;
import com.obvovo.data.entity.Wave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import app.callback.ResultCallback;
import app.di.AppComponent;
import app.presenter.WaveConfigurationPresenter;
import push.PushTestSupport;

/**
 * The wave screen between accounts of the stand-in server: one asks for a wave, the other answers
 * it from the same screen; the server and the local tables follow.
 */
@RunWith(RobolectricTestRunner.class)
public class WaveConfigurationNavigatorImplTest {

    private TestServer server;
    private Context context;
    private PushTestSupport.Account me;
    private PushTestSupport.Account friend;

    @Before
    public void setUp() {
        server = TestServer.start();
        context = ApplicationProvider.getApplicationContext();
        me = PushTestSupport.register(server, "600100001", "User 1");
        friend = PushTestSupport.register(server, "600100002", "User 2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void partnerWaveIsRequestedWithTheChosenDurationAndOpensTheMap() throws Exception {
        PushTestSupport.signIn(context, me);
        User partner = new User(friend.id, "600100002", friend.msisdn, "Bea", null, null, null);
        WaveConfigurationNavigatorImpl activity = open("user", partner);
        // Page 2 of the duration pager is chosen; the assertion below expects the matching entry
        // of normal_request_times as the requested duration.
        activity.configurationFragment.timeRequestPager.setCurrentItem(2);
        activity.findViewById(R.id.btnWaveConfPositive).performClick();

        assertEquals(MapNavigatorImpl.class.getName(), nextScreen().getComponent().getClassName());
        JsonObject wave = waves(friend).get(0).getAsJsonObject();
        // A freshly requested wave has state 0 on the receiver's list.
        assertEquals(0, wave.get("state").getAsInt());
        assertEquals(context.getResources().getIntArray(R.array.normal_request_times)[2], wave.get("requested_duration").getAsLong());
        // The request also created a chat for the wave in the local tables.
        assertNotNull(AppComponent.getInstance().getWaveApi().getChatIdOfWave(wave.get("id").getAsLong()));
    }

    @Test
    public void groupWaveIsRequestedFromAGroupChat() throws Exception {
        PushTestSupport.Account third = PushTestSupport.register(server, "600100003", "User 3");
        PushTestSupport.signIn(context, me);
        // Creates a group chat of the friend and the third account, owned by me; the wave from it
        // therefore has three members.
        long chatId = id(server.call("POST", "/chat/", "{\"title\":\"Hikers\",\"chat_members\":[" + friend.id + "," + third.id + "]}", me.token));
        open("contact_chat", chat(chatId)).findViewById(R.id.btnWaveConfPositive).performClick();

        assertEquals(MapNavigatorImpl.class.getName(), nextScreen().getComponent().getClassName());
        JsonObject wave = waves(third).get(0).getAsJsonObject();
        assertEquals("Hikers", wave.get("title").getAsString());
        assertEquals(3, wave.getAsJsonArray("wave_members").size());
    }

    @Test
    public void theOtherAcceptsTheRequest() throws Exception {
        long waveId = requestFromMe();
        PushTestSupport.signIn(context, friend);
        // The wave is loaded and stored under the friend's session before the screen opens, so the
        // screen finds it locally.
        open("wave", wave(waveId)).findViewById(R.id.btnWaveConfPositive).performClick();

        assertEquals(MapNavigatorImpl.class.getName(), nextScreen().getComponent().getClassName());
        // The owner's list shows state 1 once the friend accepts.
        assertEquals(1, waves(me).get(0).getAsJsonObject().get("state").getAsInt());
    }

    @Test
    public void theOtherRejectsTheRequest() throws Exception {
        long waveId = requestFromMe();
        PushTestSupport.signIn(context, friend);
        WaveConfigurationNavigatorImpl activity = open("wave", wave(waveId));
        activity.findViewById(R.id.btnWaveConfNegative).performClick();

        // The reject reaches the server asynchronously, so the test polls until the owner's list
        // is empty and the screen finishes.
        TestServer.waitUntil(() -> waves(me).size() == 0);
        TestServer.waitUntil(activity::isFinishing);
    }

    @Test
    public void aMemberJoinsARunningGroupWave() throws Exception {
        PushTestSupport.Account third = PushTestSupport.register(server, "600100003", "User 3");
        long waveId = groupWaveFromMe(third);
        // The friend accepts through the API so the wave is running, while the third member's
        // entry is still pending.
        server.call("POST", "/waves/" + waveId + "/accept/", null, friend.token);
        PushTestSupport.signIn(context, third);
        open("wave", wave(waveId)).findViewById(R.id.btnWaveConfPositive).performClick();

        assertEquals(MapNavigatorImpl.class.getName(), nextScreen().getComponent().getClassName());
        // The joining member's entry on the server has state 3.
        assertEquals(3, memberState(waveId, third));
    }

    @Test
    public void aMemberLeavesAGroupWave() throws Exception {
        PushTestSupport.Account third = PushTestSupport.register(server, "600100003", "User 3");
        long waveId = groupWaveFromMe(third);
        server.call("POST", "/waves/" + waveId + "/accept/", null, friend.token);
        server.call("POST", "/waves/" + waveId + "/accept/", null, third.token);
        PushTestSupport.signIn(context, friend);
        WaveConfigurationNavigatorImpl activity = open("wave", wave(waveId));
        // The more button opens a menu dialog; clickText picks the leave item, which opens a
        // confirmation dialog checked next.
        activity.findViewById(R.id.ivBtnMore).performClick();
        clickText(ShadowDialog.getLatestDialog(), context.getString(R.string.map_action_leave_group));
        assertEquals("Leave this wave?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();

        TestServer.waitUntil(activity::isFinishing);
        // Leaving sets the friend's member state to 1, while the wave stays on the third member's
        // list.
        assertEquals(1, memberState(waveId, friend));
        assertEquals(1, waves(third).size());
    }

    @Test
    public void theOwnerAsksForMoreTime() throws Exception {
        long waveId = requestFromMe();
        server.call("POST", "/waves/" + waveId + "/accept/", null, friend.token);
        PushTestSupport.signIn(context, me);
        WaveConfigurationNavigatorImpl activity = open("wave", wave(waveId));
        // The presenter is read directly for its duration options, so the test can pick the last
        // page and know its duration.
        WaveConfigurationPresenter presenter = (WaveConfigurationPresenter) activity.configurationFragment.presenter;
        // The last page index is size minus one; with four options it is 3.
        int page = presenter.timeOptions.size() - 1;
        activity.configurationFragment.timeRequestPager.setCurrentItem(page);
        activity.findViewById(R.id.btnWaveConfPositive).performClick();

        long asked = presenter.timeOptions.get(page).duration;
        TestServer.waitUntil(() -> waves(friend).get(0).getAsJsonObject().get("requested_duration").getAsLong() == asked);
    }

    @Test
    public void theOwnerEndsTheActiveWave() throws Exception {
        long waveId = requestFromMe();
        server.call("POST", "/waves/" + waveId + "/accept/", null, friend.token);
        PushTestSupport.signIn(context, me);
        WaveConfigurationNavigatorImpl activity = open("wave", wave(waveId));
        // Opening the accepted wave stores it locally as the one active wave.
        assertEquals(1, AppComponent.getInstance().getWaveApi().getActiveWaveCount());
        activity.findViewById(R.id.btnWaveConfNegative).performClick();

        TestServer.waitUntil(activity::isFinishing);
        // Ending the wave removes it from the friend's list and from the local active count.
        assertEquals(0, waves(friend).size());
        assertEquals(0, AppComponent.getInstance().getWaveApi().getActiveWaveCount());
    }

    @Test
    public void theOwnerCancelsTheRequest() throws Exception {
        long waveId = requestFromMe();
        PushTestSupport.signIn(context, me);
        // On a still-pending request, the owner's negative button cancels it, and the friend's
        // list empties.
        open("wave", wave(waveId)).findViewById(R.id.btnWaveConfNegative).performClick();

        TestServer.waitUntil(() -> waves(friend).size() == 0);
    }

    @Test
    public void theOwnerPingsThePartnerBySms() throws Exception {
        long waveId = requestFromMe();
        PushTestSupport.signIn(context, me);
        // On the owner's own pending request the positive button opens a dialog, whose
        // send-message button starts the SMS.
        open("wave", wave(waveId)).findViewById(R.id.btnWaveConfPositive).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSendMessage).performClick();

        Intent sms = nextScreen();
        // Skips any other started activity until the SMS intent; each nextScreen call polls again.
        while (!Intent.ACTION_SENDTO.equals(sms.getAction())) {
            sms = nextScreen();
        }
        assertEquals("smsto:" + friend.msisdn, sms.getDataString());
        assertEquals(context.getString(R.string.wave_conf_ping_message), sms.getStringExtra("sms_body"));
    }

    private long groupWaveFromMe(PushTestSupport.Account third) {
        // A group wave of the friend and the third account, 1800000 ms (30 minutes) long,
        // requested as me.
        return id(server.call("POST", "/waves/", "{\"title\":\"Hikers\",\"wave_members_ids\":[" + friend.id + "," + third.id
                + "],\"requested_duration\":1800000}", me.token));
    }

    /** The account's member state in the wave, as the server keeps it. */
    private int memberState(long waveId, PushTestSupport.Account account) {
        // Read with the owner's token, which sees all members of the wave.
        JsonObject wave = JsonParser.parseString(server.call("GET", "/waves/" + waveId + "/", null, me.token)).getAsJsonObject();
        for (com.google.gson.JsonElement member : wave.getAsJsonArray("wave_members")) {
            if (member.getAsJsonObject().getAsJsonObject("user").get("id").getAsLong() == account.id) {
                return member.getAsJsonObject().get("state").getAsInt();
            }
        }
        // -1 means the account is not among the wave's members.
        return -1;
    }

    private static void clickText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText collects views whose text contains the string, ignoring case.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // The matched label is often not clickable itself, so the loop climbs to the first
        // ancestor with a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private long requestFromMe() {
        // A one-to-one request to the friend for 1800000 ms, 30 minutes.
        return id(server.call("POST", "/waves/", "{\"wave_members_ids\":[" + friend.id + "],\"requested_duration\":1800000}", me.token));
    }

    private WaveConfigurationNavigatorImpl open(String key, Serializable value) {
        return Robolectric.buildActivity(WaveConfigurationNavigatorImpl.class,
                new Intent(context, WaveConfigurationNavigatorImpl.class).putExtra(key, value)).setup().get();
    }

    /** The wave as the signed-in user's wave list reads and stores it. */
    private static Wave wave(long id) {
        // Fetches the wave as the signed-in user and saves it, so the local tables hold it as the
        // wave list would.
        Wave wave = (Wave) AppComponent.getInstance().getWaveApi().getWave(id).value;
        AppComponent.getInstance().getWaveApi().saveWave(wave);
        return wave;
    }

    /** The chat as the signed-in user's app loads it. */
    private static ContactChat chat(long id) {
        AtomicReference<ContactChat> chat = new AtomicReference<>();
        // A failure leaves the reference null, so the wait below keeps polling.
        AppComponent.getInstance().createMediaStore().loadContactChat(id, new ResultCallback<ContactChat>() {
            @Override
            public void onSuccess(ContactChat result) {
                chat.set(result);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
        TestServer.waitUntil(() -> chat.get() != null);
        return chat.get();
    }

    private static Intent nextScreen() {
        AtomicReference<Intent> next = new AtomicReference<>();
        // The next activity may be recorded only after background work, so the shadow is polled
        // until it returns one.
        TestServer.waitUntil(() -> {
            next.set(shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    private JsonArray waves(PushTestSupport.Account account) {
        return JsonParser.parseString(server.call("GET", "/waves/", null, account.token)).getAsJsonObject().getAsJsonArray("waves");
    }

    /**
     * Both POST /waves/ and POST /chat/ answers carry the new object's id.
     */
    private static long id(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("id").getAsLong();
    }
}
