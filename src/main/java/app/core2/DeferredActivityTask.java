/*
 * Wraps one permission step for an activity in a Runnable so a caller can post it and run it
 * later. The helper supplies both the settings screen and the background permission array.
 */
package app.core2;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Action 0 opens the app settings. Any other value requests background location under request
 * code 1005.
 */
public final class DeferredActivityTask implements Runnable {

    public final Activity activity;

    public final PermissionHelper permissionHelper;

    public final int action;

    public DeferredActivityTask(PermissionHelper permissionHelper, Activity activity, int i) {
        action = i;
        this.permissionHelper = permissionHelper;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (action == 0) {
            permissionHelper.openAppSettings(activity);
        } else {
            // The request code 1005 comes back in the activity's permission result callback, where
            // it tells this request apart from other requests.
            ActivityCompat.requestPermissions(activity, permissionHelper.backgroundPermission, 1005);
        }
    }
}
