/*
 * Sends the user to this app's store listing and shows a blocking update dialog. openStore is
 * static so any Context and logger can use it, as UpdateDialogListener does. It tries the market
 * scheme first, then the web listing, then gives up with a toast. showUpdateDialog wires its two
 * buttons to either ending the process or calling openStore.
 */
package app.core2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.obvovo.R;

import app.dialog.WaveAlertDialog;
import app.dialog.WaveToast;
import app.logging.Logger2;

public class AppUpdateHelper {

    @NonNull public final Logger2 logger;

    public AppUpdateHelper(@NonNull Logger2 logger) {
        this.logger = logger;
    }

    public static void openStore(@NonNull Context context, @NonNull Logger2 logger) {
        String packageName = context.getPackageName();
        String url = "market://details?id=" + packageName;
        try {
            logger.log("AppVersionHelper", "Attempting to open " + Uri.parse(url), null);
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            logger.warn("AppVersionHelper", "Couldn't open " + url, e);
            try {
                url = "https://play.google.com/store/apps/details?id=" + packageName;
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                logger.info("AppVersionHelper", "At least a browser was opened for the play store url");
            } catch (ActivityNotFoundException e2) {
                logger.error("AppVersionHelper", "Could not open market app or play store url!", e2);
                WaveToast.showWaveToast(context, context.getString(R.string.error_generic), -1, -1);
            }
        }
    }

    public final void showUpdateDialog(Activity activity) {
        WaveAlertDialog dialog = new WaveAlertDialog(activity, null);
        dialog.title = activity.getString(R.string.update_dialog_title);
        dialog.body = activity.getString(R.string.update_dialog_body_mandatory);
        dialog.positiveText = activity.getString(R.string.btn_update);
        dialog.negativeText = activity.getString(R.string.btn_exit);
        // Back presses and outside touches cannot dismiss the dialog, so only a button press
        // closes it.
        dialog.setCancelable(false);
        dialog.listener = new WaveAlertDialog.ButtonListener() {
            @Override public void onPositive() {
                // Finishes this activity and those below it with the same affinity, then
                // System.exit ends the process.
                activity.finishAffinity();
                System.exit(0);
            }

            @Override public void onNegative() {
                openStore(activity, logger);
            }
        };
        dialog.show();
    }
}
