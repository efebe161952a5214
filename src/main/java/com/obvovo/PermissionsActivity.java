/*
 * Gate screen shown while location permissions are missing, which forwards to the next screen once
 * they are granted. Callers pass a code identifying where they came from; logout maps that code to
 * the destination and finishes. Permissions are checked on resume and on the request result, and
 * after a blocked denial the button offers the system settings instead of asking again.
 */
package com.obvovo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;
import com.obvovo.utils.ActionBarHelper;
import com.obvovo.utils.AlertUtils;
import com.obvovo.utils.AppUtils;
import com.obvovo.utils.PermissionUtils;
import com.obvovo.utils.ToastUtils;

public class PermissionsActivity extends BaseActivity {
    private static final String logTag = PermissionsActivity.class.getSimpleName();

    /**
     * Set only when a request is refused and a location permission is reported as blocked; it
     * switches onClickGotIt to the settings prompt.
     */
    private boolean locationPermissionDenied = false;

    /**
     * context must be an Activity, since it is cast and finished after starting this screen;
     * launchedFrom selects the destination in logout.
     */
    public static void launch(Context context, int launchedFrom) {
        Intent intent = new Intent(context, PermissionsActivity.class);
        intent.putExtra("com.obvovo.extra.GO_TO_PERMISSIONS", launchedFrom);

        context.startActivity(intent);
        ((Activity) context).finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        ActionBarHelper.setupWithStyle(this, ActionBarHelper.ActionBarStyle.CenterLogin, R.string.tutorial_walkthough_header_1);
    }

    public void onClickGotIt(View view) {
        if (PermissionUtils.hasPermissions(this)) {
            logout();
        } else if (this.locationPermissionDenied) {
            // start settings panel
            ActionClickListener action = new ActionClickListener() {
                @Override
                public void onActionClicked(Snackbar snackbar) {
                    startActivity(AppUtils.getSettingsIntent(PermissionsActivity.this));
                }
            };

            ToastUtils.showWithAction(this, getString(R.string.permissions_settings), action, getString(R.string.button_activate_location));
        } else {
            // ask for the permissions again
            PermissionUtils.requestPermissions(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers permissions granted from the settings panel while this screen was in the
        // background.
        if (PermissionUtils.hasPermissions(this)) {
            logout();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        boolean allPermissionsAreGranted = false;
        switch (requestCode) {
            // Only request code 9165 is handled, and only with one or two results; any other
            // length returns without effect.
            case 9165:
                if (grantResults.length == 1) {
                    allPermissionsAreGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                } else if (grantResults.length == 2) {
                    // Both entries must be granted; a single denial leaves
                    // allPermissionsAreGranted false.
                    allPermissionsAreGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                } else {
                    return;
                }

                if (allPermissionsAreGranted) {
                    logout();
                } else {
                    if (PermissionUtils.isFineLocationBlocked(this) || PermissionUtils.isCoarseLocationBlocked(this)) {
                        this.locationPermissionDenied = true;
                    }

                    AlertUtils.show(this, getString(R.string.permissions_declined));
                }

                return;
        }
    }

    private void logout() {
        Intent intent = null;

        // Without extras the default is MainActivity. With extras, codes 1, 2 and 4 set an intent,
        // while 3 and 5 start their screens themselves, so intent stays null; an unknown code only
        // finishes. Example: NewWaveActivity passes 5, which launches NewWaveActivity again.
        if (this.getIntent().getExtras() == null) {
            intent = new Intent(this, MainActivity.class);
        } else {
            int fromLaunchActivity = this.getIntent().getIntExtra("com.obvovo.extra.GO_TO_PERMISSIONS", 0);
            switch (fromLaunchActivity) {
                case 1:
                    intent = new Intent(this, LoginActivity.class);
                    break;
                case 2:
                    intent = new Intent(this, MainActivity.class);
                    break;
                case 3:
                    WavesActivity.start3((Context) this);
                    break;
                case 4:
                    intent = new Intent(this, ContactsActivity.class);
                    break;
                case 5:
                    NewWaveActivity.launch((Context) this);
                    break;
            }
        }

        if (intent != null) {
            startActivity(intent);
        }

        this.finish();
    }
}
