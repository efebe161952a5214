/*
 * Base activity for navigator screens: its constructor pulls shared services from the AppComponent
 * singleton, and it implements BaseNavigator's dialogs, toasts, keyboard control, string lookup
 * and permission flows. Background work (status fetch, session refresh, pause task) runs off the
 * main thread, and results come back through Handler posts to the main looper, as ErrorHandler,
 * ErrorRunnable and SignOutRunnable do. Permission answers arrive in onRequestPermissionsResult
 * keyed by request code, and several branches cast this to PermissionHelper.PermissionCallback, so
 * subclasses reaching them must implement it. onResume and onPause register and clear this
 * activity as the FirebaseController error handler.
 */
package app.navigator;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obvovo.R;
import com.obvovo.ObvoVo;
import com.obvovo.navigator.WithoutConnectionNavigatorImpl;

import app.callback.ResultCallback;
import app.di.AppComponent;
import firebase.FirebaseController;
import app.core2.AppDependencies;
import helper.ForegroundTracker;
import app.core2.LocationSettingsAction;
import app.core2.PendingRequest;
import app.core2.PermissionHelper;
import app.core2.PermissionRequestAction;
import app.core2.PermissionRetryAction;
import app.logging.LoggerFactory;
import app.logging.Logger2;
import app.dialog.LoadingDialogFragment;
import ui.PauseTask;
import app.dialog.WaveAlertDialog;
import app.dialog.WaveToast;
import app.usecase.FetchStatusTask;
import app.usecase.StatusServiceHolder;
import app.usecase.UseCaseDependencies;
import app.ui.BaseViewFragment;

import java.util.ArrayList;

/**
 * Implements the basic functionalities for all Navigators
 */
public abstract class BaseNavigatorActivity extends AppCompatActivity implements BaseNavigator {

    @NonNull
    public final Logger2 analytics;

    @NonNull
    public final PermissionHelper permissionHelper;
    @NonNull
    public final StatusServiceHolder repository;
    @NonNull
    public final UseCaseDependencies authRepository;

    @NonNull
    public final PendingRequest locationHelper;
    @NonNull
    public final AppDependencies sessionHelper;

    /**
     * Every field is filled from AppComponent.getInstance2() here, before onCreate runs;
     * locationHelper starts empty and is filled lazily by checkGpsEnabled.
     */
    public BaseNavigatorActivity() {
        analytics = AppComponent.getInstance2().getFileCache();
        permissionHelper = AppComponent.getInstance2().createNotificationHelper();
        locationHelper = new PendingRequest();
        AppComponent appComponent = AppComponent.getInstance2();
        repository = new StatusServiceHolder(appComponent.getClockSource());
        AppComponent component = AppComponent.getInstance2();
        authRepository = new UseCaseDependencies(component.getUserSession(), component.getWaveApi(),
                component.getChatDao(), component.getAccountStore(),
                component.getEventBus(), component.getStorage(),
                component.getAuthClient(), component.getDispatcher(),
                component.getLogger());
        sessionHelper = AppComponent.getInstance2().createStore();
    }

    /**
     * Skips the dialog while the activity is finishing. In the non-cancelable dialog, onPositive
     * ends the task and the process, and onNegative re-runs FetchStatusTask on a new thread with
     * an ErrorHandler, so another 503 comes back here through ErrorRunnable and shows the dialog
     * again.
     */
    @Override
    public void showUnavailableDialog() {
        if (isFinishing()){
            return;
        }

        WaveAlertDialog modal = new WaveAlertDialog(
                this,
                null);
        modal.title = getString(R.string.unavailable_dialog_title);
        modal.body = getString(R.string.unavailable_dialog_body);
        modal.setCancelable(false);
        modal.positiveText = getString(R.string.btn_retry);
        modal.negativeText = getString(R.string.btn_exit);
        modal.listener = new WaveAlertDialog.ButtonListener() {
            @Override
            public void onPositive() {
                // finishAffinity closes this task's activities before System.exit(0) ends the
                // process.
                finishAffinity();
                System.exit(0);
            }

            @Override
            public void onNegative() {
                new Thread(new FetchStatusTask(repository, new ErrorHandler(BaseNavigatorActivity.this))).start();
            }
        };
        modal.show();
    }

    /**
     * Formats through the application context, with condition filling the resource's first format
     * argument.
     */
    @Override
    public String getFormattedString(int resId, String condition) {
        return getApplicationContext().getString(resId, condition);
    }

    @Override
    public String getAppString(@StringRes int resId) {
        return getApplicationContext().getString(resId);
    }

    /**
     * The intersection cast throws ClassCastException unless the subclass implements
     * PermissionHelper.PermissionCallback; PermissionHelper then asks for its required permission
     * set.
     */
    @Override
    public void requestLocationCheck() {
        permissionHelper.requestRequiredPermissions((Activity & PermissionHelper.PermissionCallback) this);
    }

    /**
     * Posts to the main looper, so the toast can be requested from a background thread.
     */
    @Override
    public void showToast(String message) {
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WaveToast.showWaveToast(BaseNavigatorActivity.this.getApplicationContext(), message, -1, -1);
            }
        });
    }

    /**
     * Asks for fine location, plus background location only on API 29, under request code 1004;
     * the answer is handled in the 1004 case of onRequestPermissionsResult.
     */
    @Override
    public void requestLocationPermission() {
        final ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (Build.VERSION.SDK_INT == 29){
            permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }

        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), 1004);
        } else {
            ((PermissionHelper.PermissionCallback) this).onPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }


    /**
     * Acts only when both the GPS and network providers are off: it logs the user id and shows a
     * non-cancelable dialog whose LocationSettingsAction receives the same PendingRequest. With
     * either provider on, nothing happens.
     */
    public void checkGpsEnabled(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // The logger and user are resolved lazily on the first check
            if (locationHelper.callback == null) {
                locationHelper.message = String.valueOf(AppComponent.getInstance2().getStorage().getId());
                locationHelper.callback = AppComponent.getInstance2().getFileCache();
            }
            locationHelper.callback.logInfo("LocationCheckHelper",
                    "The user " + locationHelper.message + " have not enabled the GPS");

            WaveAlertDialog modal = new WaveAlertDialog(this, null);
            modal.title = getString(R.string.location_modal_title);
            modal.body = getString(R.string.location_modal_body);
            modal.positiveText = getString(R.string.btn_go_to_settings);
            modal.setCancelable(false);
            modal.listener = new LocationSettingsAction(locationHelper, this);
            modal.show();
        }
    }

    /**
     * Shows the loading dialog and runs SessionRefreshTask on a new thread. On success
     * SignOutRunnable is posted to the main thread, and it dismisses the loading dialog and
     * restarts at the splash screen; on failure the loading dialog is dismissed here and a generic
     * error toast is shown.
     */
    public void refreshSession(){
        LoadingDialogFragment.showLoading(getSupportFragmentManager());
        ResultCallback<Boolean> resultCallback = new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                new Handler(getMainLooper()).post(new SignOutRunnable(BaseNavigatorActivity.this));
            }

            @Override
            public void onFailure(Throwable error) {
                LoadingDialogFragment.dismissLoading(getSupportFragmentManager());
                showToast(getString(R.string.error_generic));
            }
        };
        new Thread(new SessionRefreshTask(authRepository, resultCallback)).start();
    }

    /**
     * Replaces whatever sits in container resId and tags the fragment with its view name so it can
     * be looked up by tag. No back stack entry is added, and commit is asynchronous, so the
     * fragment isn't attached yet when this returns.
     */
    public void replaceFragment(int resId, BaseViewFragment fragment){
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        fragmentTransaction.replace(resId, fragment, fragment.getViewName());
        fragmentTransaction.commit();
    }

    /**
     * Routes a View click to the standard back handling; the view argument is ignored.
     */
    public void onBackPressed(View view) { onBackPressed(); }

    /**
     * Hands the URL to permissionHelper.requestSinglePermission; nothing is opened directly here.
     */
    @Override
    public void openWebPage(String url) {
        permissionHelper.requestSinglePermission(this, url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Logs a screen view named after the concrete subclass and registers this activity as
     * FirebaseController's error handler; onPause clears it, so only the resumed activity gets
     * those errors.
     */
    @Override
    public void onResume() {
        super.onResume();
        analytics.trackScreen(getClass().getSimpleName());
        FirebaseController.getInstance().errorHandler = this;
    }

    /**
     * Queues PauseTask on the API client's background executor, then unregisters the Firebase
     * error handler before the superclass pause.
     */
    @Override
    public void onPause() {
        sessionHelper.apiClient.getBackgroundExecutor().execute(new PauseTask(sessionHelper));
        FirebaseController.getInstance().errorHandler = null;
        super.onPause();
    }

    /**
     * Dispatches on request code: 1001 and 1005 report onAllPermissionsGranted when everything was
     * granted, 1004 answers requestLocationPermission, and 1002 handles a single permission; other
     * codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1001:
                if (permissionHelper.allGranted(grantResults)) {
                    ((PermissionHelper.PermissionCallback) this).onAllPermissionsGranted();

                } else {
                    // The double cast only checks the PermissionCallback type; the object is this
                    // activity either way.
                    Activity activity = (Activity) (PermissionHelper.PermissionCallback) this;
                    boolean neverAskAgain = false;
                    // Stops at the first required permission that is denied while the system no
                    // longer offers a rationale, which marks a permanent denial. For example, with
                    // [A, B], A granted and B denied without rationale, the loop sets
                    // neverAskAgain at i = 1 and exits.
                    for (int i = 0; !neverAskAgain && i < permissionHelper.getRequiredPermissions().length; i++) {
                        if (!activity.shouldShowRequestPermissionRationale(permissionHelper.getRequiredPermissions()[i])
                                && ContextCompat.checkSelfPermission(activity, permissionHelper.getRequiredPermissions()[i])
                                != PackageManager.PERMISSION_GRANTED) {
                            neverAskAgain = true;
                        }
                    }

                    // A permanent denial can only be undone in system settings, so it gets its own
                    // dialog; otherwise a non-cancelable explanation offers
                    // PermissionRequestAction to ask again.
                    if (neverAskAgain) {
                        permissionHelper.showNeverAskAgainDialog(activity);
                    } else {
                        WaveAlertDialog modal = new WaveAlertDialog(activity, null);
                        modal.title = activity.getString(R.string.permissions_ask_again_modal_title);
                        modal.body = activity.getString(R.string.permissions_ask_again_modal_body);
                        modal.positiveText = activity.getString(R.string.btn_got_it);
                        modal.setCancelable(false);
                        modal.listener = new PermissionRequestAction(permissionHelper, activity);
                        modal.show();
                    }
                }
                break;
            case 1005:
                if (permissionHelper.allGranted(grantResults)) {
                    ((PermissionHelper.PermissionCallback) this).onAllPermissionsGranted();

                } else {
                    // For 1005 a denial leads straight to the location rationale, with no
                    // never-ask-again check.
                    permissionHelper.showLocationRationale((Activity & PermissionHelper.PermissionCallback) this);
                }
                break;
            case 1004:
                // Reads the current state through permissionHelper instead of grantResults; if
                // location isn't granted, no callback fires.
                if (permissionHelper.isLocationPermissionGranted()) {
                    ((PermissionHelper.PermissionCallback) this).onPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                break;
            case 1002: {
                // Success needs exactly one result, so if several permissions came back, even all
                // granted, control falls to the denial branches.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((PermissionHelper.PermissionCallback) this).onPermissionGranted(permissions[0]);
                } else if(permissions.length > 0 && permissions[0] != null){
                    // No rationale after a denial means the user asked not to be asked again.
                    if(!shouldShowRequestPermissionRationale(permissions[0])){
                        permissionHelper.showNeverAskAgainDialog(this);
                    }else{
                        WaveAlertDialog modal = new WaveAlertDialog(this, null);
                        modal.title = getString(R.string.permissions_ask_again_modal_title);
                        modal.body = getString(R.string.permissions_ask_again_modal_body);
                        modal.positiveText = getString(R.string.btn_got_it);
                        modal.setCancelable(false);
                        // PermissionRetryAction gets the permission name so the retry asks for the
                        // same one.
                        modal.listener = new PermissionRetryAction(permissionHelper, this, permissions[0]);
                        modal.show();
                    }
                }
                else {
                    // Empty arrays come back when the request was interrupted, so there is nothing
                    // to retry.
                    LoggerFactory.getInstance().logError("BaseNavigatorImpl", "User cancelled permission dialog so we have zero permissions in callback", null);
                }
                break;
            }
            default:
        }
    }

    /**
     * Skips while finishing. In the non-cancelable dialog, onPositive does nothing and onNegative
     * starts refreshSession, which signs out and returns to the splash screen on success.
     */
    @Override
    public void showUnauthorizedDialog() {
        if (isFinishing()){
            return;
        }

        WaveAlertDialog modal = new WaveAlertDialog(
                this,
                null);
        modal.title = getString(R.string.unauthorized_dialog_title);
        modal.body = getString(R.string.unauthorized_dialog_body);
        modal.setCancelable(false);
        modal.positiveText = getString(R.string.unauthorized_positive_btn);
        modal.listener = new WaveAlertDialog.ButtonListener() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
                refreshSession();
            }
        };
        modal.show();
    }

    /**
     * items both picks the plural form and fills the format argument: items = 3 selects English's
     * "other" form and formats it with 3.
     */
    @Override
    public String getPluralString(int resId, int items) {
        Resources res = getApplicationContext().getResources();
        return res.getQuantityString(resId, items, items);
    }

    /**
     * Does nothing unless some view currently has focus; the same holds for hideKeyboard.
     */
    @Override
    public void showKeyboard() {
        View view = this.getCurrentFocus();
        if ( view != null )
        {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput( view, InputMethodManager.SHOW_IMPLICIT );
        }
    }

    /**
     * Creates and registers the ForegroundTracker on first use, then opens the no-connection
     * screen only while the app is in the foreground; from the background the call does nothing.
     */
    @Override
    public void showNoConnection() {
        ForegroundTracker instance = ForegroundTracker.instance;

        if (instance == null) {
            Context applicationContext = getApplicationContext();
            // Registering lifecycle callbacks needs the Application object; any other application
            // context ends in IllegalStateException.
            if (!(applicationContext instanceof Application)) {
                throw new IllegalStateException("Foreground is not initialised and cannot obtain the Application object");
            }
            Application application = (Application) applicationContext;
            LoggerFactory logger = ObvoVo.getLogger();
            // Checked again before assigning, so a tracker set up meanwhile is neither replaced
            // nor registered twice.
            if (ForegroundTracker.instance == null) {
                application.registerActivityLifecycleCallbacks(ForegroundTracker.instance = new ForegroundTracker(logger));
            }
            instance = ForegroundTracker.instance;
        }

        if (instance.foreground){
            startActivity(new Intent(this, WithoutConnectionNavigatorImpl.class));
        }
    }

    @Override
    public void hideKeyboard() {
        View view = this.getCurrentFocus();
        if ( view != null )
        {
            InputMethodManager imm = (InputMethodManager)this.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The action-bar home item behaves like Back; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
