package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.JsonParser;
import com.obvovo.TestServer;
import com.obvovo.data.entity.Wave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.chat2.FirebaseClient;
import app.di.AppComponent;
import app.presenter.MapPresenter;
import com.obvovo.services.realtime.WaveService;
import push.PushTestSupport;

/**
 * The live map of a wave between two accounts: member markers from the realtime database stand-in,
 * ETA from the route stand-in, meeting point.
 */
@RunWith(RobolectricTestRunner.class)
public class MapNavigatorImplTest {

    private TestServer server;
    private Context context;
    private PushTestSupport.Account me;
    private PushTestSupport.Account friend;
    private Wave wave;

    @Before
    public void setUp() {
        server = TestServer.start();
        context = ApplicationProvider.getApplicationContext();
        me = PushTestSupport.register(server, "600400001");
        friend = PushTestSupport.register(server, "600400002");
        long waveId = JsonParser.parseString(server.call("POST", "/waves/", "{\"wave_members_ids\":[" + friend.id
                + "],\"requested_duration\":3600000}", me.token)).getAsJsonObject().get("id").getAsLong();
        server.call("POST", "/waves/" + waveId + "/accept/", null, friend.token);
        PushTestSupport.signIn(context, me);
        wave = (Wave) AppComponent.getInstance().getWaveApi().getWave(waveId).value;
        AppComponent.getInstance().getWaveApi().saveWave(wave);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the location-sharing service the map asks Android to start, on a worker thread as an
     * IntentService runs, and waits until it follows the wave.
     */
    private void runWaveService() {
        AtomicReference<Intent> start = new AtomicReference<>();
        TestServer.waitUntil(() -> {
            Intent next = shadowOf((Application) context).getNextStartedService();
            if (next != null && next.getComponent() != null && WaveService.class.getName().equals(next.getComponent().getClassName())) {
                start.set(next);
            }
            return start.get() != null;
        });
        WaveService service = Robolectric.buildService(WaveService.class, start.get()).create().get();
        new Thread(() -> service.onHandleIntent(start.get())).start();
        TestServer.waitUntil(() -> FirebaseClient.getInstance().getWaveReferenceIds().contains(wave.getWaveReferenceId()));
    }

    @Test
    public void aMemberSharedPositionShowsAsAMarker() {
        MapNavigatorImpl activity = Robolectric.buildActivity(MapNavigatorImpl.class,
                new Intent(context, MapNavigatorImpl.class).putExtra("wave", wave)).setup().get();
        runWaveService();
        Map<String, Object> position = new HashMap<>();
        position.put("msisdn", friend.msisdn);
        position.put("latitude", 40.4168);
        position.put("longitude", -3.7038);
        position.put("radius", 5.0);
        position.put("timestamp", "2026-12-17T08:00:00Z");
        FirebaseDatabase.getInstance().getReference("users/" + friend.id).setValue(position);
        FirebaseDatabase.getInstance().getReference("waves/" + wave.getWaveReferenceId() + "/users/" + friend.id).setValue(true);

        MapPresenter presenter = (MapPresenter) activity.mapFragment.presenter;
        TestServer.waitUntil(() -> presenter.map != null && presenter.markerManager.markers.get(friend.msisdn) != null);
        Marker marker = presenter.markerManager.markers.get(friend.msisdn);
        assertEquals(40.4168, marker.getPosition().latitude, 1e-6);
    }
}
