package app.core2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obvovo.R;
import com.obvovo.components.HightLightTextView;

import app.dialog.WaveAlertDialog;
import app.logging.Logger2;

import java.util.ArrayList;

public class PermissionHelper {

    /**
     * This interface will represent the callbacks fired from the helper.
     * Any class implementing this interface and using this helper will have access
     * to these callbacks, and will receive the relevant updates.
     */
    public interface PermissionCallback {
        /**
         * This will be called when all permissions are granted.
         * The calling class will get notified and will be able to take an action.
         */
        void onAllPermissionsGranted();

        /**
         * This will be called when a single requested permission is already granted.
         */
        void onPermissionGranted(String permission);
    }

    /**
     * Permissions requested at startup.
     */
    public final String[] defaultPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_CONTACTS,
    };

    /**
     * Permissions requested at startup on API 29, including background location.
     */
    public final String[] sdk29Permissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.READ_CONTACTS,
    };

    /**
     * Single-element array; index 0 is the permission checked on its own above Android 10.
     */
    public final String[] backgroundPermission = new String[]{
            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    };

    public Context context;
    public Logger2 logger;

    public PermissionHelper(Context context, Logger2 logger) {
        this.context = context;
        this.logger = logger;
    }

    /**
     * Will check if the permission to access location has been granted.
     *
     * @return ACCESS_FINE_LOCATION permission has been granted
     */
    public boolean isLocationPermissionGranted() {
        // Checks against the context given to the constructor, not an activity.
        boolean granted = ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!granted)
            logger.trace("PermissionHelper", "Error no location permission active");
        return granted;
    }

    /**
     * Checks whether a list of permissions has all been granted.
     *
     * @param grantResults array of permission results
     * @return all permissions granted
     */
    public boolean allGranted(int[] grantResults) {
        boolean granted = true;
        // The loop stops at the first result that is not granted. An empty array returns true.
        for (int result = 0; granted && result < grantResults.length; result++)
            granted = grantResults[result] == PackageManager.PERMISSION_GRANTED;
        return granted;

    }

    /**
     * Returns the permissions to request at startup.
     *
     * @return the API 29 list including background location on Android 10, the default list otherwise
     */
    @NonNull
    public final String[] getRequiredPermissions() {
        // Only API 29 gets background location in the same batch. Above 29 it is left out here and
        // checked separately in requestRequiredPermissions.
        return Build.VERSION.SDK_INT == 29 ? sdk29Permissions : defaultPermissions;
    }

    /**
     * Opens the App Settings where the user can edit given permissions.
     *
     * @param activity the caller activity
     */
    public final void openAppSettings(Activity activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The "package:" URI selects this app's own details page in system settings.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /**
     * Requests every required permission that has not been granted yet, in one sequence.
     * <p>
     * If all of them are granted, on Android versions above 10 background location is checked as well
     * and a rationale dialog is shown when it is missing; otherwise the calling class is notified
     * immediately to proceed with regular operation.
     *
     * @param activity the caller activity
     */
    public <T extends Activity & PermissionHelper.PermissionCallback>
    void requestRequiredPermissions(@NonNull T activity) {
        // get all required permissions that are denied
        ArrayList<String> notGrantedPermissionList = new ArrayList<>();
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // permission not granted
                notGrantedPermissionList.add(permission);
            }
        }

        // Only the missing permissions are requested, with request code 1001. In that case no
        // callback fires here, so the activity must handle the result for 1001 itself.
        if (notGrantedPermissionList.size() > 0)
            ActivityCompat.requestPermissions(activity, notGrantedPermissionList.toArray(new String[notGrantedPermissionList.size()]), 1001);
        else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // above Android 10 background location is checked on its own
            int result = ContextCompat.checkSelfPermission(activity, backgroundPermission[0]);
            // Reached only when every required permission is already granted.
            if (result == PackageManager.PERMISSION_GRANTED)
                activity.onAllPermissionsGranted();
            else showLocationRationale(activity);

        } else activity.onAllPermissionsGranted();
    }

    /**
     * Requests the permission specified in the params if it has not been granted yet.
     * This method is only for single permissions.
     * - If the permission is already granted, the callback is notified.
     *
     * @param activity   the caller activity, implementing {@link PermissionCallback}
     * @param permission the intended permission
     */
    public void requestSinglePermission(Activity activity, String permission) {
        ArrayList<String> notGrantedPermissionList = new ArrayList<>();

        // Request code 1002 is used, so results can be told apart from the batch request.
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
            notGrantedPermissionList.add(permission);

        if (notGrantedPermissionList.size() > 0)
            ActivityCompat.requestPermissions(activity, notGrantedPermissionList.toArray(new String[notGrantedPermissionList.size()]), 1002);
        else ((PermissionCallback) activity).onPermissionGranted(permission);
    }

    /**
     * Shows the location permission dialog, running the action when its button is pressed.
     *
     * @param message    the dialog details
     * @param buttonText the button label
     * @param activity   the caller activity
     * @param action     the action run by the button
     */
    public final <T extends Activity & PermissionCallback> void showPermissionDialog
    (@NonNull String message, @NonNull String buttonText, @NonNull T activity, @NonNull Runnable action) {

        // The title is passed through HightLightTextView.highlight, while the message is used as
        // HTML body text.
        WaveAlertDialog alertDialog = new WaveAlertDialog(activity, null);
        alertDialog.styledTitle = HightLightTextView.highlight(activity, activity.getString(R.string.signup_screen_permission_location_title));
        alertDialog.body = message;
        alertDialog.positiveText = buttonText;
        // Back press and outside touches do not dismiss it, so the user has to press the button.
        alertDialog.setCancelable(false);
        // The action runs from onNegative and onPositive does nothing, the same wiring as the
        // other button listeners in this package.
        alertDialog.listener = new WaveAlertDialog.ButtonListener() {
            @Override
            public void onNegative() {
                action.run();
            }

            @Override
            public void onPositive() { }
        };
        alertDialog.show();

    }

    @TargetApi(Build.VERSION_CODES.R)
    public <T extends Activity & PermissionCallback> void showLocationRationale(@NonNull T activity) {

        // shouldShowRequestPermissionRationale is false both before the first request and after a
        // permanent denial. Combined with "not granted", this branch gets the settings button and
        // task variant 0. Otherwise the "got it" button and variant 1 are used.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, backgroundPermission[0]) && ContextCompat.checkSelfPermission(activity, backgroundPermission[0]) != PackageManager.PERMISSION_GRANTED) {
            showPermissionDialog(activity.getString(R.string.signup_screen_permission_location_subtitle), activity.getString(R.string.btn_go_to_settings), activity, new DeferredActivityTask(this, activity, 0));
        } else {
            showPermissionDialog(activity.getString(R.string.signup_screen_permission_location_subtitle), activity.getString(R.string.btn_got_it), activity , new DeferredActivityTask(this, activity, 1));
        }
    }

    /**
     * Dialog for permissions the system will no longer prompt for; its button opens this app's
     * settings page.
     */
    public final void showNeverAskAgainDialog(Activity activity) {
        WaveAlertDialog waveAlertDialog = new WaveAlertDialog(activity, null);
        waveAlertDialog.title = activity.getString(R.string.permissions_never_ask_again_modal_title);
        waveAlertDialog.body = activity.getString(R.string.permissions_never_ask_again_modal_body);
        waveAlertDialog.positiveText = activity.getString(R.string.btn_go_to_settings);
        waveAlertDialog.setCancelable(false);
        waveAlertDialog.listener = new WaveAlertDialog.ButtonListener() {
            @Override
            public void onNegative() {
                openAppSettings(activity);
            }

            @Override
            public void onPositive() {

            }
        };
        waveAlertDialog.show();
    }

}
