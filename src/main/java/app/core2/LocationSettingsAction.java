/*
 * Dialog button listener whose negative callback starts the system location source settings
 * activity from the held activity; its positive callback does nothing.
 */
package app.core2;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import app.dialog.WaveAlertDialog;

/**
 * Dialog button listener that opens the location source settings.
 */
public class LocationSettingsAction implements WaveAlertDialog.ButtonListener {

    public final PendingRequest pendingRequest;
    public final Activity activity;

    public LocationSettingsAction(PendingRequest pendingRequest, Activity activity) {
        this.pendingRequest = pendingRequest;
        this.activity = activity;
    }

    @Override
    public void onPositive() { }

    @Override
    public void onNegative() {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

}
