/*
 * Sticky service that starts the shared LocationUpdater once ApiClient reports a logged-in user.
 * locationStarted keeps later start commands from starting it again while this instance lives. If
 * the user is not logged in, nothing starts until a later command finds them logged in.
 */
package com.obvovo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obvovo.datasource.api.client.ApiClient;
import com.obvovo.di.ServiceLocator;
import com.obvovo.newlocation.LocationUpdater;

public class NewLocationService extends Service {
    private ApiClient trackingState;
    private LocationUpdater locationUpdater;
    private boolean locationStarted = false;

    @Override
    public IBinder onBind(Intent i) {
        return null;
    }

    @Override
    public int onStartCommand(Intent i, int flags, int startId) {
        trackingState = ServiceLocator.getInstance().getApiClient();
        if (!locationStarted && trackingState.isLoggedIn()) {
            startLocationUpdates();
        }
        return START_STICKY;
    }

    private void startLocationUpdates() {
        locationStarted = true;
        locationUpdater = ServiceLocator.getInstance().getLocationUpdater();
        locationUpdater.start();
    }
}
