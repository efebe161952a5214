/*
 * Delivers fused location updates to up to two listeners, keeping one shared tracker in a static
 * field. start asks for the last known position and subscribes to repeating updates on a dedicated
 * handler thread. Each fix, from either source, goes through onLocation, which stores it and calls
 * the primary and then the secondary listener. Two flags make a repeated start do nothing. Failure
 * callbacks clear those flags so a later start retries, and stop removes the subscription once
 * neither flag is set.
 */
package app.chat2;

import android.location.Location;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.callback2.LocationListener;
import app.core.WaveFormatter;
import app.core2.PermissionHelper;
import app.logging.Logger2;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

public class LocationTracker {

    /**
     * Set by the first getInstance call and reused afterwards.
     */
    public static LocationTracker instance;
    public final Logger2 logger;
    public WaveFormatter session;
    /**
     * Set by start and cleared by stop or by either request failure. Together with
     * updatesRequested it decides isActive.
     */
    public boolean started;
    public boolean updatesRequested;
    public Location lastLocation;
    public FusedLocationProviderClient fusedClient;
    public PermissionHelper permissions;
    public LocationCallback locationCallback;
    public LocationRequest locationRequest;
    public Looper looper;
    public LocationListener primaryListener;
    public LocationListener secondaryListener;

    public LocationTracker(Logger2 logger, WaveFormatter session, FusedLocationProviderClient fusedClient, PermissionHelper permissions) {
        this.logger = logger;
        this.session = session;
        this.fusedClient = fusedClient;
        this.permissions = permissions;
        // Each batch of results is reduced to its last location before it reaches onLocation.
        this.locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                onLocation(LocationTracker.this, locationResult.getLastLocation());
            }
        };
    }

    /**
     * Static so the anonymous callbacks can pass their enclosing tracker. A null location is
     * dropped without touching lastLocation. The label is read from session once per fix, so both
     * listeners receive identical values.
     */
    public static void onLocation(LocationTracker tracker, Location location) {
        if (location != null) {
            tracker.lastLocation = location;
            String text = tracker.session.currentLabel();
            if (tracker.lastLocation != null) {
                LocationListener listener = tracker.primaryListener;
                if (listener != null) {
                    listener.onLocationChanged(tracker.lastLocation.getLatitude(), tracker.lastLocation.getLongitude(), tracker.lastLocation.getAccuracy(), text);
                }
                listener = tracker.secondaryListener;
                if (listener != null) {
                    listener.onLocationChanged(tracker.lastLocation.getLatitude(), tracker.lastLocation.getLongitude(), tracker.lastLocation.getAccuracy(), text);
                }
            }
        }
    }

    @NonNull
    public static LocationTracker getInstance(Logger2 logger, WaveFormatter session, FusedLocationProviderClient fusedClient, PermissionHelper permissions) {
        if (instance == null) {
            instance = new LocationTracker(logger, session, fusedClient, permissions);
        }
        return instance;
    }

    /**
     * True while either flag is set. startLocation uses this to avoid subscribing twice.
     */
    public boolean isActive() {
        return this.updatesRequested || this.started;
    }

    public final void startLocation() {
        // Without location permission this does nothing and raises no error.
        if (!isActive() && permissions.isLocationPermissionGranted()) {
            java.lang.String message = "startLocation";
            java.lang.String log = "LocationModule";
            logger.logDebug(log, message);
            // The first start creates a handler thread, and later starts reuse it. Its looper
            // delivers the update callbacks off the main thread.
            if (looper == null) {
                HandlerThread handlerThread = new HandlerThread(new StringBuilder("WaveLocationProvider[").append(toString()).append("]").toString());
                handlerThread.start();
                looper = handlerThread.getLooper();
            }
            // The cached last location is fetched first, so listeners may get a position before
            // the first periodic update. A null result is skipped.
            fusedClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                       onLocation(LocationTracker.this, task.getResult());
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // Clearing both flags turns isActive false, so the next start tries again.
                    updatesRequested = false;
                    started = false;
                    logger.logError(log, "Last connection map failed", exception);
                }
            });
            if (locationRequest == null) {
                locationRequest = new LocationRequest();
            }
            // Priority 100 is the library's high-accuracy level. Updates are requested every 5000
            // ms and accepted no faster than every 3000 ms.
            locationRequest.setPriority(100);
            locationRequest.setInterval(5000);
            locationRequest.setFastestInterval(3000);
            LocationRequest locationRequest = LocationTracker.this.locationRequest;
            fusedClient.requestLocationUpdates(locationRequest, locationCallback, looper).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    updatesRequested = false;
                    started = false;
                    logger.logError(log, "Request map update connection failed", exception);
                }
            });
        }
    }

    /**
     * startLocation must run before started is set, because it returns early once isActive is
     * true. Setting the flag first would skip the subscription.
     */
    public synchronized void start() {
        startLocation();
        started = true;
    }

    /**
     * Removes the update subscription tied to the shared callback. Without permission nothing is
     * removed.
     */
    public final void stopProviders() {
        if (permissions.isLocationPermissionGranted()) {
            logger.logInfo("LocationModule", "Stopping all providers");
            fusedClient.removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Providers stop only if updatesRequested is also false, so clearing started alone can leave
     * updates running.
     */
    public synchronized void stop() {
        started = false;
        if (!isActive()) {
            stopProviders();
        }
    }
}
