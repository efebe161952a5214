/*
 * Button listener for the update dialog. Only the negative button has an action: it calls
 * AppUpdateHelper.openStore with this activity and the helper's logger.
 */
package app.core2;

import android.app.Activity;

import app.dialog.WaveAlertDialog;

public class UpdateDialogListener implements WaveAlertDialog.ButtonListener {
    public final AppUpdateHelper helper;
    public final Activity activity;

    public UpdateDialogListener(AppUpdateHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override public void onPositive() {}

    @Override public void onNegative() {
        AppUpdateHelper.openStore(activity, helper.logger);
    }
}
