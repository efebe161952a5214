package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class StayAtHomeNavigatorImplTest {

    @Test
    public void registersAndShowsTheHomeCounters() {
        // Robolectric gives framework code (the date picker) its own clock from 0: set it to now.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit()
                .putString("ownuser_nickname", "Ana").putString("ownuser_msisdn", "34600000001").commit();
        StayAtHomeNavigatorImpl activity = Robolectric.buildActivity(StayAtHomeNavigatorImpl.class).setup().get();

        // no one registered yet: the start screen, then the date and the count steps
        TestServer.waitUntil(() -> activity.findViewById(R.id.btnBegin) != null);
        activity.findViewById(R.id.btnBegin).performClick();
        TestServer.waitUntil(() -> activity.findViewById(R.id.cvBirthDate) != null);
        activity.findViewById(R.id.btnContinue).performClick();
        TestServer.waitUntil(() -> activity.findViewById(R.id.sCount) != null);
        ((Spinner) activity.findViewById(R.id.sCount)).setSelection(3);
        activity.findViewById(R.id.btnContinue).performClick();

        TestServer.waitUntil(() -> activity.findViewById(R.id.tvOutCounter) != null
                && ((TextView) activity.findViewById(R.id.tvOutCounter)).getText().length() > 0);
        assertEquals("3 times out", ((TextView) activity.findViewById(R.id.tvOutCounter)).getText().toString());
        assertEquals("0 days", ((TextView) activity.findViewById(R.id.tvDayCounter)).getText().toString());
        assertEquals("Ana", app.getSharedPreferences("stay_at_home_storage", Context.MODE_PRIVATE).getString("sah_name", null));
    }

    @Test
    public void leavingHomePostsTheNotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent event = new Intent().putExtra("com.google.android.location.intent.extra.transition", 2);

        new GeofenceBroadcastReceiver().onReceive(app, event);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(manager).getAllNotifications().get(0);
        assertNotNull(notification);
        assertEquals(app.getString(R.string.sah_exit_notification_title),
                notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
