/*
 * Receives a broadcast carrying an Android Location under a fixed extra key, converts it to a
 * LatLng2 with its accuracy, and hands it to the shared LocationUpdater from ServiceLocator.
 */
package com.obvovo.newlocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.obvovo.di.ServiceLocator;
import com.obvovo.model.LatLng2;

public class NewLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LocationUpdater locationUpdater = ServiceLocator.getInstance().getLocationUpdater();
            Location location = intent.getParcelableExtra("com.google.android.location.LOCATION");

            // A missing extra leaves location null, and the catch then drops the update without a
            // trace.
            LatLng2 latLng = new LatLng2(location.getLatitude(), location.getLongitude());
            latLng.setAccuracy(location.getAccuracy());
            locationUpdater.onNewLocation(latLng);
        } catch (Exception ignored) {}
    }
}
