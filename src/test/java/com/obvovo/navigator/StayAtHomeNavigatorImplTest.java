/*
 * Exercises the stay-at-home screen and its geofence receiver under Robolectric, with no server.
 * The first test seeds a nickname and number in ownuser_storage, then walks the start screen, the
 * fine-location request, the date and the count steps. It goes on to check the counters, the saved
 * name, the exit notification raised by simulated positions, and the screenshot share. The second
 * test sends an exit event straight to the receiver and checks the posted notification and its
 * channel. Each step polls with TestServer.waitUntil until the next view exists before clicking
 * it.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obvovo.R;
import com.obvovo.TestServer;
import com.obvovo.geofence.GeofenceBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StayAtHomeNavigatorImplTest {

    @Test
    public void registersAsksForLocationAndSharesTheHomeCounters() {
        // Robolectric gives framework code (the date picker) its own clock from 0: set it to now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Preferences are written and committed before the activity is built, so creation already
        // sees nickname "Ana"; the tvIntro check below depends on it.
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit()
                .putString("ownuser_nickname", "Ana").putString("ownuser_msisdn", "34600000001").commit();
        ActivityController<StayAtHomeNavigatorImpl> controller =
                Robolectric.buildActivity(StayAtHomeNavigatorImpl.class).setup();
        StayAtHomeNavigatorImpl activity = controller.get();

        // no one registered yet: the start screen, the location permission, the date and the count
        TestServer.waitUntil(() -> activity.findViewById(R.id.btnBegin) != null);
        activity.findViewById(R.id.btnBegin).performClick();
        TestServer.waitUntil(() -> activity.findViewById(R.id.btnCheck) != null);
        assertTrue(((TextView) activity.findViewById(R.id.tvIntro)).getText().toString().startsWith("Ana,"));
        activity.findViewById(R.id.btnCheck).performClick();
        // Robolectric records the activity's requestPermissions call instead of showing a dialog;
        // the test reads back what was asked and expects fine location first.
        String[] asked = Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        // Granting in the shadow before delivering the result keeps a later permission check in
        // the activity consistent with the callback.
        Shadows.shadowOf(app).grantPermissions(asked);
        // the phone knows where it is: at home
        Location home = new Location(LocationManager.GPS_PROVIDER);
        home.setLatitude(40.4168);
        home.setLongitude(-3.7038);
        // The simulated fix is set before the permission result is delivered, so location reads
        // triggered by that result find a position.
        ShadowLocationManager gps = Shadows.shadowOf(app.getSystemService(LocationManager.class));
        gps.simulateLocation(home);
        // Robolectric never calls this callback itself. A fresh int array is all zeros, which is
        // PERMISSION_GRANTED for every permission asked.
        activity.onRequestPermissionsResult(1000, asked, new int[asked.length]);
        // Cycling pause and resume gives any on-resume work a run with the permission now granted.
        controller.pause().resume();
        TestServer.waitUntil(() -> activity.findViewById(R.id.cvBirthDate) != null);
        activity.findViewById(R.id.btnContinue).performClick();
        TestServer.waitUntil(() -> activity.findViewById(R.id.sCount) != null);
        ((Spinner) activity.findViewById(R.id.sCount)).setSelection(3);
        activity.findViewById(R.id.btnContinue).performClick();

        // The view can exist before its text is filled, so the wait also requires non-empty text.
        TestServer.waitUntil(() -> activity.findViewById(R.id.tvOutCounter) != null
                && ((TextView) activity.findViewById(R.id.tvOutCounter)).getText().length() > 0);
        assertEquals("3 times out", ((TextView) activity.findViewById(R.id.tvOutCounter)).getText().toString());
        // Registration happened just now, so zero days have been counted.
        assertEquals("0 days", ((TextView) activity.findViewById(R.id.tvDayCounter)).getText().toString());
        assertEquals("Ana", app.getSharedPreferences("stay_at_home_storage", Context.MODE_PRIVATE).getString("sah_name", null));

        // home is watched from where the user registered: staying there posts nothing, leaving does
        ShadowLooper.idleMainLooper();
        gps.simulateLocation(home);
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(0, Shadows.shadowOf(notifications).size());
        Location away = new Location(home);
        // Moving 0.01 degrees of latitude is about 1.1 km north of home.
        away.setLatitude(40.4268);
        gps.simulateLocation(away);
        ShadowLooper.idleMainLooper();
        assertEquals(app.getString(R.string.sah_exit_notification_title),
                Shadows.shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        // the counters are shared as a screenshot saved to the gallery (the first picture there;
        // the test keeps its bytes, as Robolectric's media files need more JVM access)
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // Writes the resolver makes to the first gallery image URI land in this byte stream.
        Shadows.shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), picture);
        activity.findViewById(R.id.btnShare).performClick();
        // The share goes through a chooser, whose EXTRA_INTENT carries the actual send intent
        // checked next.
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("0 days"));
        // Non-empty bytes show the screenshot was really written, not just referenced by the
        // stream extra.
        assertTrue(picture.size() > 0);
    }

    @Test
    public void leavingHomePostsTheNotification() {
        // No activity is built here, so this test depends only on the receiver and the
        // notification code.
        Application app = RuntimeEnvironment.getApplication();
        // location services tell the app's receiver that the user left home
        Intent event = new Intent(app, GeofenceBroadcastReceiver.class)
                .putExtra("com.google.android.location.intent.extra.transition", 2);
        // The broadcast names the receiver class explicitly; Robolectric delivers it on the main
        // looper, hence the idle that follows.
        app.sendBroadcast(event);
        ShadowLooper.idleMainLooper();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) already fails on an empty list, so the null check only guards a null entry.
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.sah_exit_notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
        // posted to a channel the app has created (Android drops it otherwise)
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }
}
