/*
 * Dialog listener whose negative callback re-requests one stored permission; the positive callback
 * does nothing.
 */
package app.core2;

import android.app.Activity;

import app.dialog.WaveAlertDialog;

public class PermissionRetryAction implements WaveAlertDialog.ButtonListener {

    public final PermissionHelper helper;
    public final Activity activity;
    public final String permission;

    public PermissionRetryAction(PermissionHelper helper, Activity activity, String permission) {
        this.helper = helper;
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public void onPositive() {

    }

    @Override
    public void onNegative() {
        // If the permission is already granted, the helper casts the activity to
        // PermissionCallback and reports the grant instead.
        helper.requestSinglePermission(activity, permission);
    }

}
