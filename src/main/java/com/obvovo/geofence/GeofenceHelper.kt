/*
 * Registers one geofence, a 100-meter circle around the device's last known location, whose enter
 * and exit events arrive as broadcasts through a single lazily built PendingIntent. addGeofences
 * reads the last location asynchronously and registers only when one is known. stopMonitoring
 * removes what was registered with that same PendingIntent and reports success through its
 * callback. A SecurityException raised while starting the location read is logged, not thrown.
 */
package com.obvovo.geofence

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices

/**
 * Watches a circle around the place where the user registered (home): leaving or entering it
 * reaches GeofenceBroadcastReceiver.
 */
class GeofenceHelper(context: Context) {
    /**
     * The application context is kept so the helper does not hold on to an activity; the given
     * context is used only if it has none.
     */
    private val context: Context = context.applicationContext ?: context
    private val client = LocationServices.getGeofencingClient(this.context)

    private val pendingIntent: PendingIntent by lazy {
        val intent = Intent(this.context, GeofenceBroadcastReceiver::class.java)
        var flags = PendingIntent.FLAG_UPDATE_CURRENT
        // From API 31 a PendingIntent must state its mutability; it is mutable so the geofencing
        // service can add the event details to the broadcast.
        if (Build.VERSION.SDK_INT >= 31) flags = flags or PendingIntent.FLAG_MUTABLE
        PendingIntent.getBroadcast(this.context, 0, intent, flags)
    }

    @SuppressLint("MissingPermission")
    fun addGeofences() {
        try {
            LocationServices.getFusedLocationProviderClient(context).lastLocation
                .addOnSuccessListener { location ->
                    if (location == null) {
                        Log.w(TAG, "No location known, home is not watched")
                        return@addOnSuccessListener
                    }
                    val geofence = Geofence.Builder()
                        .setRequestId(HOME_ID)
                        .setCircularRegion(location.latitude, location.longitude, RADIUS_METERS)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                        .build()
                    val request = GeofencingRequest.Builder()
                        .setInitialTrigger(0)
                        .addGeofence(geofence)
                        .build()
                    client.addGeofences(request, pendingIntent)
                        .addOnFailureListener { Log.w(TAG, "Geofence not added", it) }
                }
        } catch (e: SecurityException) {
            Log.w(TAG, "No location permission, home is not watched", e)
        }
    }

    /**
     * Stops watching; the callback gets whether it worked.
     */
    fun stopMonitoring(callback: (Boolean) -> Unit) {
        client.removeGeofences(pendingIntent)
            .addOnCompleteListener { callback(it.isSuccessful) }
    }

    companion object {
        private const val TAG = "GeofenceHelper"
        private const val HOME_ID = "stay_at_home"
        private const val RADIUS_METERS = 100f
    }
}
