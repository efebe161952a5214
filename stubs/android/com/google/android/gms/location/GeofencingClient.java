// Stand-in for fused location (com.google.android.gms:play-services-location is not used: it
// needs Google Play services on the device). Hands on to Android's LocationManager.
// Geofences are kept for the process; one LocationManager listener checks each new location
// and sends the app's PendingIntent on enter and exit, with the extras GeofencingEvent reads.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("MissingPermission")
public class GeofencingClient {

    private static final class Entry {
        final Geofence geofence;
        final PendingIntent intent;
        final int initialTrigger;
        Boolean inside;

        Entry(Geofence geofence, PendingIntent intent, int initialTrigger) {
            this.geofence = geofence;
            this.intent = intent;
            this.initialTrigger = initialTrigger;
        }
    }

    private static final List<Entry> entries = new ArrayList<>();
    private static LocationListener listener;
    private static Context appContext;

    private final Context context;

    public GeofencingClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static Geofence find(String requestId) {
        synchronized (entries) {
            for (Entry e : entries) {
                if (e.geofence.requestId.equals(requestId)) return e.geofence;
            }
        }
        return null;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent intent) {
        try {
            synchronized (entries) {
                for (Geofence geofence : request.geofences) {
                    removeById(geofence.requestId);
                    // This stub sets no limit on the number of fences, unlike Play services, which
                    // fails the request when an app would have more than 100.
                    entries.add(new Entry(geofence, intent, request.initialTrigger));
                }
                appContext = context;
                if (listener == null) {
                    listener = new Listener();
                    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    for (String provider : manager.getAllProviders()) {
                        if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                            manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
                        }
                    }
                }
            }
            // the first known location sets each new fence's state; ENTER (inside) or EXIT
            // (outside) is raised for it only if the request's initial trigger asks for it
            Location last = LocationServices.getFusedLocationProviderClient(context).getLastLocation().getResult();
            if (last != null) check(last);
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> removeGeofences(PendingIntent intent) {
        synchronized (entries) {
            Iterator<Entry> it = entries.iterator();
            while (it.hasNext()) {
                if (it.next().intent.equals(intent)) it.remove();
            }
            stopIfEmpty();
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (entries) {
            for (String id : requestIds) removeById(id);
            stopIfEmpty();
        }
        return Tasks.forResult(null);
    }

    private static void removeById(String id) {
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            if (it.next().geofence.requestId.equals(id)) it.remove();
        }
    }

    private void stopIfEmpty() {
        if (entries.isEmpty() && listener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
            listener = null;
        }
    }

    private static void check(Location location) {
        List<Object[]> toSend = new ArrayList<>();
        synchronized (entries) {
            long now = SystemClock.elapsedRealtime();
            Iterator<Entry> it = entries.iterator();
            while (it.hasNext()) {
                Entry e = it.next();
                if (e.geofence.expiresAt >= 0 && now > e.geofence.expiresAt) {
                    it.remove();
                    continue;
                }
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        e.geofence.latitude, e.geofence.longitude, distance);
                boolean inside = distance[0] <= e.geofence.radius;
                Boolean before = e.inside;
                e.inside = inside;
                // This stub only ever raises ENTER and EXIT, and it ignores INITIAL_TRIGGER_DWELL.
                // Play services also raises DWELL after the loitering delay.
                int transition;
                if (before == null) {
                    transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                    if ((e.initialTrigger & (inside ? GeofencingRequest.INITIAL_TRIGGER_ENTER
                            : GeofencingRequest.INITIAL_TRIGGER_EXIT)) == 0) continue;
                } else if (inside && !before) transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                else if (!inside && before != null && before) transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                else continue;
                if ((e.geofence.transitionTypes & transition) == 0) continue;
                toSend.add(new Object[]{e, transition});
            }
        }
        for (Object[] item : toSend) {
            Entry e = (Entry) item[0];
            Intent fillIn = new Intent();
            fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, (int) (Integer) item[1]);
            ArrayList<String> ids = new ArrayList<>();
            ids.add(e.geofence.requestId);
            fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_IDS, ids);
            fillIn.putExtra(GeofencingEvent.EXTRA_LOCATION, location);
            try {
                e.intent.send(appContext, 0, fillIn);
            } catch (PendingIntent.CanceledException ignored) {
                synchronized (entries) {
                    entries.remove(e);
                }
            }
        }
    }

    private static final class Listener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        /**
         * Turning location off leaves the fences in place here. Play services removes all of them
         * and sends a GeofencingEvent with the GEOFENCE_NOT_AVAILABLE error.
         */
        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
