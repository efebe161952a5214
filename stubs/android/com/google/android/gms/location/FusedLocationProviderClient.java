// Stand-in for fused location (com.google.android.gms:play-services-location is not used: it
// needs Google Play services on the device). Hands on to Android's LocationManager.
// Each request is passed to LocationManager's providers that fit its priority; results reach
// the callback on the given looper, no more often than the request's fastest interval.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {

    /** Shared by all clients, as the one fused provider of the device is. */
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of any provider; the result is null when there is none. */
    public Task<Location> getLastLocation() {
        // The returned task is already complete and is built from LocationManager's cached fixes.
        // In the library the task may complete later, with the fused provider's location.
        try {
            LocationManager manager = manager();
            Location best = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null
                        || location.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos()
                        || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        final long fastest = request.getFastestInterval();
        LocationListener listener = new LocationListener() {
            private long lastDelivered = -1;

            @Override
            public void onLocationChanged(Location location) {
                long now = SystemClock.elapsedRealtime();
                if (lastDelivered >= 0 && now - lastDelivered < fastest) return;
                lastDelivered = now;
                List<Location> batch = new ArrayList<>(1);
                batch.add(location);
                // This stub never calls onLocationAvailability on the callback, unlike the
                // library.
                callback.onLocationResult(LocationResult.create(batch));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            LocationManager manager = manager();
            List<String> available = manager.getAllProviders();
            int used = 0;
            for (String provider : providersFor(request.getPriority())) {
                if (!available.contains(provider)) continue;
                // A distance of 0f is always passed, so a smallest displacement set on the request
                // has no effect here, unlike in the library.
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                        looper != null ? looper : Looper.getMainLooper());
                used++;
            }
            if (used == 0) {
                return Tasks.forException(new IllegalStateException("No location provider available"));
            }
            synchronized (listeners) {
                listeners.put(callback, listener);
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    private static List<String> providersFor(int priority) {
        List<String> out = new ArrayList<>();
        switch (priority) {
            case LocationRequest.PRIORITY_HIGH_ACCURACY:
                out.add(LocationManager.GPS_PROVIDER);
                out.add(LocationManager.NETWORK_PROVIDER);
                break;
            case LocationRequest.PRIORITY_NO_POWER:
                out.add(LocationManager.PASSIVE_PROVIDER);
                break;
            default:
                out.add(LocationManager.NETWORK_PROVIDER);
        }
        return Collections.unmodifiableList(out);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (listeners) {
            listener = listeners.remove(callback);
        }
        if (listener != null) manager().removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
