/*
 * Tests the one-way location link screen against a local TestServer. Before each test, signIn
 * registers an account and logs in for a token, then writes the session into ownuser_storage so
 * the activity starts signed in; after each, the server stops. The first test creates a link
 * through the SMS button, shares, copies, extends and stops it, and reads the server's record
 * through link() after each step. The second test resets process-wide singletons and creates a
 * link by email. It then runs WaveService with the intent the screen started and a simulated fix,
 * and reads the published link and position back from the Firebase database through valueAt.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obvovo.data.entity.Unidirectional;
import com.obvovo.services.realtime.WaveService;

import java.util.List;
import java.util.Map;

import app.chat2.LocationTracker;
import app.chat2.UnidirectionalSession;
import app.di.AppComponent;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvovo.R;
import com.obvovo.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UnidirectionalNavigatorImplTest {

    /**
     * JUnit builds a new instance per test, so each test starts its own server through this
     * initializer.
     */
    private final TestServer server = TestServer.start();
    private String token;

    @Before
    public void signIn() {
        // The msisdn returned by registration is the form the login endpoint accepts as username.
        JsonObject account = JsonParser.parseString(server.post("/register_v2/",
                "{\"country\":\"ES\",\"raw_phone_number\":\"600000001\",\"app_password\":\"secret1\"}")).getAsJsonObject();
        String msisdn = account.get("msisdn").getAsString();
        JsonObject login = JsonParser.parseString(server.post("/api-token-auth/",
                "{\"username\":\"" + msisdn + "\",\"password\":\"secret1\"}")).getAsJsonObject();
        token = login.get("token").getAsString();
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the activity built in the test reads the session on
        // creation.
        app.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit()
                .putString("ownuser_api_token", token)
                .putLong("ownuser_id", login.get("id").getAsLong())
                .putString("ownuser_msisdn", msisdn)
                .putString("ownuser_nickname", "Ana")
                .putBoolean("ownuser_registered", true)
                .commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads the link as the server keeps it, with the signed-in token; the tests use its duration
     * and active fields.
     */
    private JsonObject link(long id) {
        return JsonParser.parseString(server.call("GET", "/unidirectional/" + id + "/", null, token)).getAsJsonObject();
    }

    @Test
    public void createsSharesCopiesExtendsAndStopsTheLink() {
        UnidirectionalNavigatorImpl activity = Robolectric.buildActivity(UnidirectionalNavigatorImpl.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        View active = activity.findViewById(R.id.llUnidirectionalActive);
        // A hidden active panel means no link exists yet.
        assertEquals(View.GONE, active.getVisibility());

        // SMS: no link yet, so one is created on the server, then sent
        activity.findViewById(R.id.btnUniShareSms).performClick();
        TestServer.waitUntil(() -> active.getVisibility() == View.VISIBLE);
        String url = ((TextView) activity.findViewById(R.id.tvUnidirectionalLink)).getText().toString();
        assertTrue(url, url.contains("/share/"));
        Intent sms = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains(url));
        // Keeps only the digits after /share/, with an optional trailing slash; for example
        // ".../share/42/" gives 42.
        long id = Long.parseLong(url.replaceAll(".*/share/(\\d+)/?$", "$1"));
        // 900000 ms is 15 minutes, the initial duration of a new link.
        assertEquals(900000L, link(id).get("duration").getAsLong());

        // the running link is shared directly through the chooser ("more")
        activity.findViewById(R.id.btnUniShareMore).performClick();
        // Asserted without waiting: with a link already running, the chooser starts at once.
        assertEquals(Intent.ACTION_CHOOSER, shadowApp.getNextStartedActivity().getAction());
        // each app button shares through its own app
        activity.findViewById(R.id.btnUniShareWhatsapp).performClick();
        assertEquals("com.whatsapp", shadowApp.getNextStartedActivity().getPackage());

        // Tapping the link row copies the URL to the clipboard.
        activity.findViewById(R.id.llUnidirectionalLink).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // extend by the first request time (15 minutes); the app stores the answer and shows the
        // half hour left (on its own thread) before stop is tapped
        activity.findViewById(R.id.btnUniExtend).performClick();
        // 1800000 ms is 15 plus 15 minutes. The screen shows 29 or 30 depending on how many
        // seconds have passed since the extend.
        TestServer.waitUntil(() -> link(id).get("duration").getAsLong() == 1800000L && ((TextView) activity
                .findViewById(R.id.tvUnidirectionalTimeLeft)).getText().toString().matches("29|30"));

        // stop: the server ends the link and the screen goes back to the inactive state
        activity.findViewById(R.id.btnUniStop).performClick();
        TestServer.waitUntil(() -> active.getVisibility() == View.GONE);
        // The server keeps the link record but marks it inactive.
        assertTrue(!link(id).get("active").getAsBoolean());
    }

    /** The stand-in database's value at the path, as a listener receives it. */
    private static Object valueAt(String path) {
        // One-element arrays let the anonymous listener hand its result out, since captured locals
        // must be effectively final.
        Object[] value = new Object[1];
        boolean[] read = new boolean[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Waits on the read flag, not the value, because an absent path reads back as null.
        TestServer.waitUntil(() -> read[0]);
        return value[0];
    }

    @Test
    public void theRunningLinkIsPublishedWithThePosition() {
        // as in a new process: no location tracker, link session or running service yet
        LocationTracker.instance = null;
        UnidirectionalSession.instance = null;
        WaveService.running = false;
        WaveService.handlingIntent = false;
        Application app = RuntimeEnvironment.getApplication();
        // Permission is granted before the screen opens, so the service can read a position.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        UnidirectionalNavigatorImpl activity = Robolectric.buildActivity(UnidirectionalNavigatorImpl.class).setup().get();
        activity.findViewById(R.id.btnUniShareEmail).performClick();
        TestServer.waitUntil(() -> activity.findViewById(R.id.llUnidirectionalActive).getVisibility() == View.VISIBLE);

        // the screen asks the location-sharing service to publish the link; Android starts it
        Intent start;
        // Other services may have been started first; the loop skips them until the one carrying
        // the add-link action.
        do {
            start = Shadows.shadowOf(app).getNextStartedService();
        } while (!"com.obvovo.realtime.ADD_UNIDIRECTIONAL".equals(start.getAction()));
        assertEquals(WaveService.class.getName(), start.getComponent().getClassName());

        // the device knows where it is
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4168);
        here.setLongitude(-3.7038);
        here.setAccuracy(5f);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The fix is simulated before the service is created, so its first location read finds it.
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        // Robolectric records startService without running the service, so the test builds it with
        // the captured intent, using flags 0 and start id 1.
        ServiceController<WaveService> service =
                Robolectric.buildService(WaveService.class, start).create().startCommand(0, 1);

        // The use case's current link holds the reference id that names its node in the database.
        Unidirectional link = AppComponent.getInstance().createUnidirectionalUseCase().getUnidirectional();
        String node = "unidirectionals/" + link.getUnidirectionalReferenceId();
        // The id written by signIn; the default 0 is only a fallback.
        long userId = app.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).getLong("ownuser_id", 0);
        // the users list is written in a transaction, which may land before or after the duration
        TestServer.waitUntil(() -> valueAt(node + "/users") != null && valueAt(node + "/duration") != null);
        // Firebase returns whole numbers as Long, hence the long literal.
        assertEquals(900000L, valueAt(node + "/duration"));
        assertTrue(((List<?>) valueAt(node + "/users")).contains(userId));

        TestServer.waitUntil(() -> valueAt("users/" + userId) != null);
        // The position is written under users/<id>; a 1e-9 tolerance compares the stored latitude
        // to the simulated one.
        assertEquals(40.4168, (Double) ((Map<?, ?>) valueAt("users/" + userId)).get("latitude"), 1e-9);
        // Destroying the service ends its work so it does not run into later tests.
        service.destroy();
    }
}
