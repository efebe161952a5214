/*
 * Dialog listener whose negative callback reruns the full required-permission request.
 */
package app.core2;

import android.app.Activity;

import app.dialog.WaveAlertDialog;

/**
 * Dialog button listener that requests the required permissions again.
 */
public class PermissionRequestAction implements WaveAlertDialog.ButtonListener {

    public final PermissionHelper helper;
    public final Activity activity;

    public PermissionRequestAction(PermissionHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public void onPositive() {

    }

    @Override
    public void onNegative() {
        // The cast checks both bounds at runtime, so an activity that does not implement
        // PermissionCallback throws ClassCastException here.
        helper.requestRequiredPermissions((Activity & PermissionHelper.PermissionCallback) activity);
    }

}
