package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReference;

import app.callback.ResultCallback;
import app.di.AppComponent;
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
        me = PushTestSupport.register(server, "600100001");
        friend = PushTestSupport.register(server, "600100002");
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
        activity.configurationFragment.timeRequestPager.setCurrentItem(2);
        activity.findViewById(R.id.btnWaveConfPositive).performClick();

        assertEquals(MapNavigatorImpl.class.getName(), nextScreen().getComponent().getClassName());
        JsonObject wave = waves(friend).get(0).getAsJsonObject();
        assertEquals(0, wave.get("state").getAsInt());
        assertEquals(context.getResources().getIntArray(R.array.normal_request_times)[2], wave.get("requested_duration").getAsLong());
        assertNotNull(AppComponent.getInstance().getWaveApi().getCachedWaveId(wave.get("id").getAsLong()));
    }

    @Test
    public void groupWaveIsRequestedFromAGroupChat() throws Exception {
        PushTestSupport.Account third = PushTestSupport.register(server, "600100003");
        PushTestSupport.signIn(context, me);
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
        open("wave", wave(waveId)).findViewById(R.id.btnWaveConfPositive).performClick();

        assertEquals(MapNavigatorImpl.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals(1, waves(me).get(0).getAsJsonObject().get("state").getAsInt());
    }

    @Test
    public void theOtherRejectsTheRequest() throws Exception {
        long waveId = requestFromMe();
        PushTestSupport.signIn(context, friend);
        open("wave", wave(waveId)).findViewById(R.id.btnWaveConfNegative).performClick();

        TestServer.waitUntil(() -> waves(me).size() == 0);
    }

    private long requestFromMe() {
        return id(server.call("POST", "/waves/", "{\"wave_members_ids\":[" + friend.id + "],\"requested_duration\":1800000}", me.token));
    }

    private WaveConfigurationNavigatorImpl open(String key, Serializable value) {
        return Robolectric.buildActivity(WaveConfigurationNavigatorImpl.class,
                new Intent(context, WaveConfigurationNavigatorImpl.class).putExtra(key, value)).setup().get();
    }

    /** The wave as the signed-in user's app reads it from the server. */
    private static Wave wave(long id) {
        return (Wave) AppComponent.getInstance().getWaveApi().getWave(id).value;
    }

    /** The chat as the signed-in user's app loads it. */
    private static ContactChat chat(long id) {
        AtomicReference<ContactChat> chat = new AtomicReference<>();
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
        TestServer.waitUntil(() -> {
            next.set(shadowOf((android.app.Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity());
            return next.get() != null;
        });
        return next.get();
    }

    private JsonArray waves(PushTestSupport.Account account) {
        return JsonParser.parseString(server.call("GET", "/waves/", null, account.token)).getAsJsonObject().getAsJsonArray("waves");
    }

    private static long id(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("id").getAsLong();
    }
}
