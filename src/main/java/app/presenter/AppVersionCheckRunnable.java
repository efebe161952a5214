/*
 * Runs on the main thread and decides whether the installed version needs an update by comparing
 * the stored current version code with the server's minimum and recommended codes. Below the
 * minimum, it sets the global initialized flag and shows the update dialog. Below only the
 * recommended code, it shows an optional dialog on a throttled schedule kept in shared
 * preferences. Otherwise it just clears the flag.
 */
package app.presenter;

import android.app.Activity;
import android.content.Context;

import com.obvovo.R;
import com.obvovo.ObvoVo;
import com.obvovo.data.entity.AppVersion;

import app.core.AppPreferences;
import app.core2.AppUpdateHelper;
import app.core2.UpdateDialogListener;
import app.di.AppComponent;
import app.dialog.WaveAlertDialog;

public class AppVersionCheckRunnable implements Runnable {

    public final AppVersion version;
    public final WavePresenter presenter;

    public AppVersionCheckRunnable(WavePresenter presenter, AppVersion version) {
        this.presenter = presenter;
        this.version = version;
    }

    @Override public void run() {
        // check update
        AppUpdateHelper updateHelper = presenter.updateHelper;
        // The presenter's model must be an Activity because the dialogs are built on it; any other
        // model throws ClassCastException here.
        Activity activity = (Activity) presenter.model;
        AppVersion appVersion = this.version;
        int currentCode = presenter.storage.currentVersion();

        // if there is an obligatory update
        int recommendedUpdate = Integer.parseInt(appVersion.getAndroidRecommendedVersion());
        // Both version strings go through Integer.parseInt, the recommended one first, so a
        // non-numeric value in either throws NumberFormatException before any branch runs. The
        // minimum is checked first, so a version below both codes takes only the mandatory path.
        if (currentCode < Integer.parseInt(appVersion.getAndroidMinorVersion())) {
            ObvoVo.initialized = true;
            updateHelper.showUpdateDialog(activity);
        } else if (currentCode < recommendedUpdate) {
            // if there is a recommended update we only display the dialog when the counter reaches 10
            ObvoVo.initialized = false;
            AppPreferences preferences = (AppPreferences) AppComponent.getInstance2().getUserSession();
            // A missing key defaults to 10, so the first recommended-update check shows the dialog
            // at once.
            int counter = preferences.context
                    .getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE)
                    .getInt("ownuser_recommended_update_cont", 10);

            // After a dialog the stored count is 0, and each later check stores 1, 2 and so on up
            // to 10. The check that reads 10 shows the dialog again, so the optional dialog
            // appears on every 11th check.
            if (counter == 10) {
                // show dialog
                WaveAlertDialog dialog = new WaveAlertDialog(activity, null);
                dialog.title = activity.getString(R.string.update_dialog_title);
                dialog.body = activity.getString(R.string.update_dialog_body_optional);
                dialog.positiveText = activity.getString(R.string.btn_update);
                dialog.listener = new UpdateDialogListener(updateHelper, activity);
                dialog.show();
                counter = 0;
            } else {
                counter++;
            }
            // Saved with apply, which updates the in-memory preferences at once and writes to disk
            // asynchronously, so the next check reads the new count.
            preferences.context
                    .getSharedPreferences("ownuser_storage", Context.MODE_PRIVATE).edit()
                    .putInt("ownuser_recommended_update_cont", counter).apply();
        } else {
            //everything is ok
            ObvoVo.initialized = false;
        }
    }
}
