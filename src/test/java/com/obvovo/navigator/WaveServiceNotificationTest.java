/*
 * Checks that the location-sharing service's ongoing-notification alarm stops WaveService once it
 * fires after the only wave has ended. setUp registers two accounts, signs in as the first,
 * creates a wave the friend accepts and stores it locally. The test opens the map for that wave
 * and starts the service. It then finds the alarm set for two seconds past the wave's end, waits
 * for the clock to reach it, fires its PendingIntent and waits for the service stop. tearDown
 * destroys the service if one was started and stops the server.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonParser;
import com.obvovo.TestServer;
import com.obvovo.data.entity.Wave;
import com.obvovo.services.realtime.WaveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.concurrent.atomic.AtomicReference;

import app.di.AppComponent;
import push.PushTestSupport;

/**
 * The ongoing notification of the location-sharing service and its alarm (its own class: the
 * app's process-wide wave tables and service state must start empty).
 */
@RunWith(RobolectricTestRunner.class)
public class WaveServiceNotificationTest {

    private TestServer server;
    private Context context;
    private PushTestSupport.Account me;
    private PushTestSupport.Account friend;
    private Wave wave;
    private ServiceController<WaveService> service;

    @Before
    public void setUp() {
        server = TestServer.start();
        context = ApplicationProvider.getApplicationContext();
        me = PushTestSupport.register(server, "600500001");
        friend = PushTestSupport.register(server, "600500002");
        PushTestSupport.signIn(context, me);
        // A wave of a few seconds that the friend accepts, stored as the app's wave list stores it.
        long waveId = JsonParser.parseString(server.call("POST", "/waves/", "{\"wave_members_ids\":[" + friend.id
                + "],\"requested_duration\":7000}", me.token)).getAsJsonObject().get("id").getAsLong();
        server.call("POST", "/waves/" + waveId + "/accept/", null, friend.token);
        PushTestSupport.storeWave(waveId);
        // The wave is read back from the local tables, so the map and the service get the stored
        // copy.
        wave = AppComponent.getInstance().getWaveApi().findWaveById(waveId);
    }

    @After
    public void tearDown() {
        if (service != null) {
            // The service is set only inside the test, so setUp failures leave it null.
            service.destroy();
        }
        server.stop();
    }

    @Test
    public void theNotificationAlarmAtTheWaveEndStopsTheServiceWhenNoWaveIsLeft() throws Exception {
        Robolectric.buildActivity(MapNavigatorImpl.class, new Intent(context, MapNavigatorImpl.class).putExtra("wave", wave)).setup();
        service = MapNavigatorImplTest.startWaveService(context, wave);
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // End time in milliseconds is start plus duration; with start at time T it is T + 7000,
        // and the alarm sought is at T + 9000.
        long end = AppComponent.getInstance().getDispatcher().parseTime(wave.getStartAt()) + wave.getDuration();
        AtomicReference<ShadowAlarmManager.ScheduledAlarm> found = new AtomicReference<>();
        TestServer.waitUntil(() -> {
            for (ShadowAlarmManager.ScheduledAlarm scheduled : shadowOf(alarms).getScheduledAlarms()) {
                // Only the alarm exactly 2000 ms after the wave's end counts; other scheduled
                // alarms are ignored.
                if (scheduled.getTriggerAtMs() == end + 2000L) {
                    found.set(scheduled);
                }
            }
            return found.get() != null;
        });
        ShadowAlarmManager.ScheduledAlarm alarm = found.get();

        // The alarm goes off when it is due, with the wave still stored as the app stored it.
        TestServer.waitUntil(() -> System.currentTimeMillis() >= alarm.getTriggerAtMs());
        alarm.operation.send();

        AtomicReference<Intent> stopped = new AtomicReference<>();
        TestServer.waitUntil(() -> {
            // The shadow records stopService and stopSelf calls; the test polls until one appears.
            stopped.set(shadowOf((Application) context).getNextStoppedService());
            return stopped.get() != null;
        });
        assertEquals(WaveService.class.getName(), stopped.get().getComponent().getClassName());
    }

}
