/*
 * Robolectric tests of the meeting-point search on a wave's map. openSearch opens the map activity
 * for an accepted two-member wave, then switches it to the search fragment at a given point with
 * showWaveLocation. Tests wait for the search presenter's places list to fill, tap a result, type
 * a filter or tap delete. They then check the wave on the server, read as the friend, or check the
 * map's meeting-point marker. One test reaches the search through the map's options after a
 * simulated device fix instead.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.obvovo.R;
import com.obvovo.data.entity.GeoPoint;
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

import java.util.Map;

import app.chat2.LocationTracker;
import app.di.AppComponent;
import app.presenter.MapPresenter;
import app.presenter.MeetingPointPresenter2;
import app.ui.MeetingPointSearchView;
import push.PushTestSupport;

/**
 * The meeting-point search of a wave's map (its own class: the map tests leave the location
 * service's process-wide state behind): nearby places and autocomplete from the places stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingPointSearchViewTest {

    private TestServer server;
    private Context context;
    private PushTestSupport.Account me;
    private PushTestSupport.Account friend;
    private Wave wave;

    @Before
    public void setUp() {
        // A fresh server per test; tearDown stops it.
        server = TestServer.start();
        context = ApplicationProvider.getApplicationContext();
        me = PushTestSupport.register(server, "600400001");
        friend = PushTestSupport.register(server, "600400002");
        PushTestSupport.signIn(context, me);
        // Both members have accepted, so either of them can read the wave from the server.
        wave = PushTestSupport.acceptedWave(server, me, friend);
    }

    @After
    public void tearDown() {
        // The location follower is process-wide, as on a device between app starts.
        LocationTracker.instance = null;
        server.stop();
    }

    @Test
    public void aNearbyPlaceBecomesTheWaveMeetingPoint() {
        MeetingPointPresenter2 search = openSearch(new GeoPoint(40.4168, -3.7038, 0f));
        // Nearby places arrive from the server, so the test waits until the list is no longer
        // empty.
        TestServer.waitUntil(() -> !search.places.isEmpty());
        // Records the first place's latitude before the tap, to compare with what the server
        // stores.
        double latitude = search.places.get(0).getLocation().getLatitude();
        // Taps the first result row through the layout manager, as a user would tap the list.
        search.view.resultList.getLayoutManager().findViewByPosition(0).performClick();

        // meeting_point is JSON null until the save reaches the server.
        TestServer.waitUntil(() -> !serverWave().get("meeting_point").isJsonNull());
        assertEquals(latitude, serverWave().getAsJsonObject("meeting_point").get("latitude").getAsDouble(), 1e-6);
    }

    /** Saving the pick takes the user back to the wave's map, which reloads the wave and marks the point. */
    @Test
    public void aPickedPlaceShowsAsTheMeetingPointMarkerOnTheMap() {
        MeetingPointPresenter2 search = openSearch(new GeoPoint(40.4168, -3.7038, 0f));
        TestServer.waitUntil(() -> !search.places.isEmpty());
        double latitude = search.places.get(0).getLocation().getLatitude();
        search.view.resultList.getLayoutManager().findViewByPosition(0).performClick();

        // The search's model is the hosting map activity, so the map presenter can be read from
        // its fragment.
        MapPresenter map = (MapPresenter) ((MapNavigatorImpl) search.model).mapFragment.presenter;
        TestServer.waitUntil(() -> {
            // Idles on each poll because the map's reload and marker placement are posted to the
            // main thread.
            shadowOf(Looper.getMainLooper()).idle();
            return map.markerManager.meetingPointMarker != null;
        });
        // Checks that the marker is on the map itself, not only kept by the marker manager.
        assertTrue(map.map.getMarkers().contains(map.markerManager.meetingPointMarker));
        assertEquals(latitude, map.markerManager.meetingPointMarker.getPosition().latitude, 1e-6);
    }

    @Test
    public void autocompleteSearchesFromThreeLetters() {
        MeetingPointPresenter2 search = openSearch(new GeoPoint(40.4168, -3.7038, 0f));
        TestServer.waitUntil(() -> !search.places.isEmpty());
        // Two letters empty the list instead of searching.
        search.view.nameFilterEdit.setText("Pl");
        TestServer.waitUntil(() -> search.places.isEmpty());
        // With four letters the autocomplete runs, and its first result must be the expected name.
        search.view.nameFilterEdit.setText("Plaz");

        TestServer.waitUntil(() -> !search.places.isEmpty());
        assertEquals("Plaza Mayor", search.places.get(0).getName());
    }

    /**
     * The map's "set a meeting point" opens the search at the device's last fix; the device's
     * geocoder knows no address there (Robolectric's has none), so the point shows as coordinates.
     */
    @Test
    public void theCurrentPointWithoutAnAddressShowsItsCoordinates() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapNavigatorImplTest.deviceFix(context, 40.4168, -3.7038);
        MapNavigatorImpl activity = Robolectric.buildActivity(MapNavigatorImpl.class,
                new Intent(context, MapNavigatorImpl.class).putExtra("wave", wave)).setup().get();
        MapPresenter map = (MapPresenter) activity.mapFragment.presenter;
        // Waits until storage holds the fix, because the search opens at the device's last stored
        // location.
        TestServer.waitUntil(() -> map.map != null && map.wave != null
                && AppComponent.getInstance().getStorage().getLocation().getLatitude() == 40.4168);
        MapNavigatorImplTest.option(map, context.getString(R.string.map_action_set_meeting_point));
        // Lets the fragment change started by the option finish before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        MeetingPointSearchView search = (MeetingPointSearchView) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Coordinates are shown as "latitude, longitude" joined by ", ".
        assertEquals("40.4168, -3.7038", search.currentLocationText.getText().toString());
    }

    @Test
    public void theMeetingPointIsRemoved() {
        server.call("POST", "/waves/" + wave.safeId() + "/meeting_point/", "{\"meeting_point_place_id\":\"EMPTY\",\"meeting_point\":{\"latitude\":40.4155,\"longitude\":-3.7074}}", me.token);
        // Reloaded so the wave extra already has the meeting point the delete button removes.
        wave = (Wave) AppComponent.getInstance().getWaveApi().getWave(wave.safeId()).value;
        MeetingPointPresenter2 search = openSearch(new GeoPoint(40.4155, -3.7074, 0f));
        search.view.deleteButton.performClick();

        TestServer.waitUntil(() -> serverWave().get("meeting_point").isJsonNull());
    }

    /**
     * showWaveLocation puts the search fragment into fl_container; the idle below lets that change
     * finish before the lookup.
     */
    private MeetingPointPresenter2 openSearch(GeoPoint point) {
        MapNavigatorImpl activity = Robolectric.buildActivity(MapNavigatorImpl.class,
                new Intent(context, MapNavigatorImpl.class).putExtra("wave", wave)).setup().get();
        activity.showWaveLocation(wave, point);
        shadowOf(Looper.getMainLooper()).idle();
        MeetingPointSearchView view = (MeetingPointSearchView) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        return (MeetingPointPresenter2) view.presenter;
    }

    private JsonObject serverWave() {
        // Reads the wave as the friend, so the checks show what another member sees.
        return JsonParser.parseString(server.call("GET", "/waves/" + wave.safeId() + "/", null, friend.token)).getAsJsonObject();
    }

}
