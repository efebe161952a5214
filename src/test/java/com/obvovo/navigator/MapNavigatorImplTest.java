/*
 * Robolectric tests that open the wave map for a two-member wave already accepted on the test
 * server. They run the location-sharing WaveService on a worker thread and write member positions
 * into the Firebase realtime database, then poll with TestServer.waitUntil until the
 * MapPresenter's markers, snippets or map type, or the server's wave lists, show the result. setUp
 * registers two accounts, signs the first one in on the app and creates the accepted wave. Each
 * test calls openMap first, and tests that need live positions call runWaveService after it.
 * tearDown destroys any started service and clears the static singletons so each test begins from
 * empty state. The static helpers startWaveService, deviceFix and option are shared with the
 * meeting-point tests.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obvovo.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvovo.TestServer;
import com.obvovo.data.entity.Wave;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import app.chat2.FirebaseClient;
import app.chat2.LocationTracker;
import app.core2.WaveNotificationManager;
import app.di.AppComponent;
import app.presenter.MapPresenter;
import app.ui.MapFragment;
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
    /**
     * Stays null in tests that never call runWaveService; tearDown checks for that before
     * destroying it.
     */
    private ServiceController<WaveService> service;

    @Before
    public void setUp() {
        // Each test gets its own server, which tearDown stops, so accounts and waves never carry
        // over between tests.
        server = TestServer.start();
        context = ApplicationProvider.getApplicationContext();
        me = PushTestSupport.register(server, "600400001");
        friend = PushTestSupport.register(server, "600400002");
        // Only "me" is signed in on this app; the friend acts only through the server and the
        // realtime database.
        PushTestSupport.signIn(context, me);
        wave = PushTestSupport.acceptedWave(server, me, friend);
    }

    @After
    public void tearDown() {
        // Only runWaveService assigns the controller, so tests that only open the map skip this.
        if (service != null) {
            service.destroy();
        }
        // The service's flags and the wave follower are static, as on a device between app starts.
        WaveService.running = false;
        WaveService.handlingIntent = false;
        // If the old FirebaseClient were kept, startWaveService's wait on getWaveReferenceIds
        // could pass at once on an earlier test's wave.
        FirebaseClient.instance = null;
        LocationTracker.instance = null;
        WaveNotificationManager.instance = null;
        server.stop();
    }

    /**
     * Keeps the controller in the field so tearDown can destroy the service.
     */
    private WaveService runWaveService() {
        service = startWaveService(context, wave);
        return service.get();
    }

    /**
     * Runs the location-sharing service the app asks Android to start, on a worker thread as an
     * IntentService runs, and waits until it follows the wave.
     */
    static ServiceController<WaveService> startWaveService(Context context, Wave wave) {
        ServiceController<WaveService> service;
        AtomicReference<Intent> start = new AtomicReference<>();
        // getNextStartedService removes each intent it returns, so start requests for other
        // services are read and dropped until one names WaveService.
        TestServer.waitUntil(() -> {
            Intent next = shadowOf((Application) context).getNextStartedService();
            if (next != null && next.getComponent() != null && WaveService.class.getName().equals(next.getComponent().getClassName())) {
                start.set(next);
            }
            return start.get() != null;
        });
        // Only onCreate runs here; the start intent's work is done by the direct onHandleIntent
        // call below.
        service = Robolectric.buildService(WaveService.class, start.get()).create();
        WaveService running = service.get();
        Thread worker = new Thread(() -> running.onHandleIntent(start.get()));
        // As a daemon thread, a worker still running when the test ends does not keep the JVM
        // alive.
        worker.setDaemon(true);
        worker.start();
        // The service counts as ready once the client follows this wave's reference id, not as
        // soon as the thread starts.
        TestServer.waitUntil(() -> FirebaseClient.getInstance().getWaveReferenceIds().contains(wave.getWaveReferenceId()));
        return service;
    }

    @Test
    public void aMemberSharedPositionShowsAsAMarker() {
        MapPresenter presenter = openMap();
        runWaveService();
        // Writes the friend's position, after which a marker keyed by the friend's msisdn appears.
        friendSharesPosition(40.4168, -3.7038);

        Marker marker = waitForMarker(presenter, friend.msisdn);
        // A tolerance of 1e-6 lets the test compare latitudes that went through double
        // conversions.
        assertEquals(40.4168, marker.getPosition().latitude, 1e-6);
    }

    @Test
    public void theServiceSharesTheOwnPositionInTheForeground() {
        // Granted before the map opens, so the service and the map can read the simulated fix.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapPresenter presenter = openMap();
        WaveService service = runWaveService();
        // Shows that the service put itself in the foreground with a notification.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // The partner shares too; the map learns the own number from the members' updates.
        friendSharesPosition(40.4168, -3.7038);
        waitForMarker(presenter, friend.msisdn);

        // A GPS fix for "me"; the service must write it under users/<me.id>.
        deviceFix(context, 41.3874, 2.1686);

        // read returns null until the write lands, so the wait polls the database rather than
        // reading it once.
        TestServer.waitUntil(() -> Double.valueOf(41.3874).equals(read("users/" + me.id + "/latitude")));
        assertEquals(41.3874, waitForMarker(presenter, me.msisdn).getPosition().latitude, 1e-6);
    }

    /** The device's location provider reports a fix. */
    static void deviceFix(Context context, double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    /** Measured from the device's last fix: 4.2 km to the friend. */
    @Test
    public void theEtaToAMemberComesFromTheRouteServer() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapPresenter presenter = openMap();
        runWaveService();
        // The fix is the origin of the distance; the wait below makes sure storage holds it before
        // the friend's point is written.
        deviceFix(context, 40.4168, -3.7038);
        TestServer.waitUntil(() -> AppComponent.getInstance().getStorage().getLocation().getLatitude() == 40.4168);
        // The two points lie about 4.2 km apart in a straight line (about 4.0 km of latitude and
        // 1.3 km of longitude).
        friendSharesPosition(40.4530, -3.6883);
        Marker marker = waitForMarker(presenter, friend.msisdn);
        // Tapping the marker is what asks for the ETA.
        presenter.map.performMarkerClick(marker);

        TestServer.waitUntil(() -> {
            // Each poll moves the main looper one second ahead, so delayed work posted there gets
            // to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The snippet counts as complete only once it holds two parts joined by ", ".
            return marker.getSnippet() != null && marker.getSnippet().contains(", ");
        });
        assertTrue(marker.getSnippet(), marker.getSnippet().startsWith("4.2 km, "));
        // The ETA is also kept by msisdn in the session factory, not only shown in the snippet.
        assertNotNull(AppComponent.getInstance().getSessionFactory().getEtaByMsisdn(friend.msisdn));
    }

    @Test
    public void theTimerAndTheMembersPanelShowTheWave() {
        MapPresenter presenter = openMap();
        MapFragment map = (MapFragment) presenter.view;
        // The panel fills in later, after the wave loads, so the test waits for that first.
        TestServer.waitUntil(() -> map.mapPanel.wave != null);

        // One face per wave member; setUp's wave has two.
        assertEquals(2, map.mapPanel.faceItems.size());
        TestServer.waitUntil(() -> "59".contentEquals(map.timer.timeText.getText())
                || "60".contentEquals(map.timer.timeText.getText()) || "1".contentEquals(map.timer.timeText.getText()));
    }

    @Test
    public void theOptionsSwitchToTheTrafficMap() {
        MapPresenter presenter = openMap();
        // The stored map type (normal) is read off the main thread; the options offer traffic once it is in.
        TestServer.waitUntil(() -> presenter.map != null && presenter.mapType != 0);
        option(presenter, context.getString(R.string.map_action_traffic_map));

        // The map type changes together with the traffic layer.
        assertEquals(2, presenter.map.getMapType());
        assertTrue(presenter.map.isTrafficEnabled());
    }

    @Test
    public void theOptionsRouteToTheMeetingPointInGoogleMaps() {
        // The meeting point is set on the server as "me" before the map opens.
        server.call("POST", "/waves/" + wave.safeId() + "/meeting_point/", "{\"meeting_point_place_id\":\"EMPTY\",\"meeting_point\":{\"latitude\":40.4155,\"longitude\":-3.7074}}", me.token);
        // The wave is read back from the API so the intent extra carries the meeting point, and it
        // is saved locally for the map to find.
        wave = (Wave) AppComponent.getInstance().getWaveApi().getWave(wave.safeId()).value;
        AppComponent.getInstance().getWaveApi().saveWave(wave);
        MapPresenter presenter = openMap();
        TestServer.waitUntil(() -> presenter.map != null && presenter.wave != null);
        option(presenter, context.getString(R.string.map_action_route));

        Intent route = shadowOf((Application) context).getNextStartedActivity();
        // The navigation URI is built from the meeting point's latitude and longitude, in that
        // order, after "q=".
        assertEquals("google.navigation:q=40.4155,-3.7074", route.getDataString());
        // The intent is addressed to the maps app package only.
        assertEquals("com.google.android.apps.maps", route.getPackage());
    }

    @Test
    public void theOptionsLeaveAGroupWave() {
        PushTestSupport.Account third = PushTestSupport.register(server, "600400003");
        // A group wave created by "me" with two invited members; its id is taken from the create
        // response.
        long groupId = JsonParser.parseString(server.call("POST", "/waves/", "{\"title\":\"Hikers\",\"wave_members_ids\":["
                + friend.id + "," + third.id + "]}", me.token)).getAsJsonObject().get("id").getAsLong();
        // Both members accept, so it is a live group wave before "me" leaves it.
        server.call("POST", "/waves/" + groupId + "/accept/", null, friend.token);
        server.call("POST", "/waves/" + groupId + "/accept/", null, third.token);
        wave = (Wave) AppComponent.getInstance().getWaveApi().getWave(groupId).value;
        AppComponent.getInstance().getWaveApi().saveWave(wave);
        MapPresenter presenter = openMap();
        TestServer.waitUntil(() -> presenter.map != null && presenter.wave != null);
        option(presenter, context.getString(R.string.map_action_leave_wave));
        // Leaving needs a tap on the positive button of the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();

        // Only the partner wave of setUp is left to this user; the others keep the group wave.
        TestServer.waitUntil(() -> JsonParser.parseString(server.call("GET", "/waves/", null, me.token))
                .getAsJsonObject().getAsJsonArray("waves").size() == 1);
        // The third member's only wave is the group, so a count of 1 shows the group still exists
        // for the members who stayed.
        assertEquals(1, JsonParser.parseString(server.call("GET", "/waves/", null, third.token))
                .getAsJsonObject().getAsJsonArray("waves").size());
    }

    /** Opens the map's options with its more button and taps the option with this text. */
    static void option(MapPresenter presenter, String text) {
        ((MapFragment) presenter.view).getView().findViewById(R.id.ivBtnMore).performClick();
        // Searches the view tree of the latest dialog, which is the options dialog the more button
        // just opened.
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first view that shows the text is used; if no view shows it, get(0) throws and the
        // test fails.
        View view = found.get(0);
        // The matching view is usually a label, so the loop climbs to the nearest parent that has
        // a click listener and taps that.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private MapPresenter openMap() {
        // setup() takes the activity through create, start and resume, with the wave passed as the
        // "wave" extra.
        MapNavigatorImpl activity = Robolectric.buildActivity(MapNavigatorImpl.class,
                new Intent(context, MapNavigatorImpl.class).putExtra("wave", wave)).setup().get();
        return (MapPresenter) activity.mapFragment.presenter;
    }

    /** The friend's app shares a position as it does: the user node and the wave's member list. */
    private void friendSharesPosition(double latitude, double longitude) {
        // The same fields the app writes for a position; radius 5.0 is sent as it is.
        Map<String, Object> position = new HashMap<>();
        position.put("msisdn", friend.msisdn);
        position.put("latitude", latitude);
        position.put("longitude", longitude);
        position.put("radius", 5.0);
        position.put("timestamp", "2026-12-17T08:00:00Z");
        // The user node holds the position; the membership flag on the next line tells the map to
        // show this user.
        FirebaseDatabase.getInstance().getReference("users/" + friend.id).setValue(position);
        FirebaseDatabase.getInstance().getReference("waves/" + wave.getWaveReferenceId() + "/users/" + friend.id).setValue(true);
    }

    private static Marker waitForMarker(MapPresenter presenter, String msisdn) {
        // Waits for the map itself as well, since the marker manager needs it before it can add
        // markers.
        TestServer.waitUntil(() -> presenter.map != null && presenter.markerManager.markers.get(msisdn) != null);
        return presenter.markerManager.markers.get(msisdn);
    }

    private static Object read(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        // Reads the value once; onCancelled leaves the result null.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Runs the main looper so a callback posted there has run before the value is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return value.get();
    }
}
