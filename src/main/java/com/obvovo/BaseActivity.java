/*
 * Base activity that reacts to session events from the connectivity monitor with dialogs, and
 * offers a server-down dialog whose retry reloads the account. The listener is set in onResume and
 * cleared in onPause, so only the activity in the foreground receives events. The ban,
 * phone-in-use and deactivated dialogs share one dialog field, so at most one of them is shown at
 * a time; logout and a successful recovery clear it. currentActivity, set by showServerDownDialog
 * and reloadAccount, is the activity that the retry, cancel and reload-failure paths act on.
 */
package com.obvovo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import bolts.Continuation;
import bolts.Task;

import com.obvovo.datasource.LocalDataStore;
import com.obvovo.datasource.api.client.ApiClient;
import com.obvovo.di.ServiceLocator;
import com.obvovo.monitor.ConnectivityMonitor;
import com.obvovo.repository.AccountRepository;
import com.obvovo.utils.AppDialog;
import com.obvovo.utils.DialogBuilder;
import com.obvovo.utils.NetworkUtils;

public class BaseActivity extends ActionBarActivity {

    /**
     * Set in onResume; onPause relies on onResume having run first, which the activity lifecycle
     * ensures.
     */
    ConnectivityMonitor connectivityMonitor;

    // Handle server notifications for user banning
    private ApiClient apiClient;
    private LocalDataStore localStore;
    private AppDialog dialog;

    // Privates for server down when account reload fail
    private Activity currentActivity;
    private AppDialog serverDownDialog;
    private AccountRepository accountRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Services are fetched once per creation and used by logout and reloadAccount.
        apiClient = ServiceLocator.getInstance().getApiClient();
        localStore = ServiceLocator.getInstance().getLocalDataStore();
        accountRepository = ServiceLocator.getInstance().getAccountRepository();
    }

    /**
     * Register listeners on session interrupts
     */
    @Override
    protected void onResume() {
        super.onResume();
        connectivityMonitor = ServiceLocator.getInstance().getConnectivityMonitor();
        connectivityMonitor.setListener(sessionListener);
    }

    /**
     * Unregister session interrupts
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the listener stops session events from reaching a paused activity.
        connectivityMonitor.setListener((ConnectivityMonitor.ConnectivityListener)null);
    }

    /**
     * Logs the user out, clears the local data and starts the login screen in a new task.
     */
    private void logout() {
        // The open dialog is dismissed and cleared before leaving.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // The session is cleared first, then local data, then the session manager is told, and
        // only then is login started in a new task. This activity is not finished here.
        apiClient.clearSession();
        localStore.clear();
        ServiceLocator.getInstance().getSessionManager().onLogout(this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Shows the ban dialog on the current activity.
     */
    public void showBannedDialog() {
        // The slot is checked again on the UI thread, where the dialog is built because views
        // must be touched there.
        if (dialog == null) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (dialog != null) {
                        return;
                    }
                    String msg = getString(R.string.login_new_dialog_body_user_banned);
                    DialogBuilder dialogBuilder = new DialogBuilder(BaseActivity.this, true, false);
                    dialogBuilder.setTitleResource(R.string.login_new_dialog_title_user_banned);
                    dialogBuilder.setMessage(msg);
                    dialog = dialogBuilder.build();
                    dialog.setPrimaryText(getString(R.string.login_new_dialog_button_user_banned));
                    dialog.setSecondaryListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            logout();
                        }
                    });
                    dialog.show();
                }
            });
        }
    }

    /**
     * Shows a dialog telling the user the service is down, with the option to retry reloading the account.
     * 
     * @param activity
     *            The current activity for context
     */
    public void showServerDownDialog(Activity activity) {

        // Overwritten on every call, so later retry and cancel actions target the latest activity.
        currentActivity = activity;

        // The dialog is built once per activity. Later calls only show it again, and only if it is
        // hidden and the activity is not finishing.
        if (serverDownDialog == null) {
            DialogBuilder dialogBuilder = new DialogBuilder(activity, false, false);
            dialogBuilder.setTitle("Wow!");
            dialogBuilder.setMessage(getResources().getString(R.string.error_server_down));
            dialogBuilder.enableIcon();
            dialogBuilder.setIcon(R.drawable.ic_server_down);
            dialogBuilder.setPositiveButton(R.string.retry, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Retry needs a connection. The dialog is dismissed before the reload, and a
                    // failed reload brings it back through reloadCallback.
                    if (NetworkUtils.checkConnectionOrNotify(currentActivity)) {
                        if (serverDownDialog != null) {
                            serverDownDialog.dismiss();
                        }
                        reloadAccount(currentActivity);
                    }
                }
            });

            serverDownDialog = dialogBuilder.build();

            // Cancelling the dialog finishes the activity it was shown for.
            serverDownDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (serverDownDialog != null) {
                        serverDownDialog.dismiss();
                    }
                    currentActivity.finish();
                }
            });

            // A dialog is not shown over an activity that is already finishing.
            if (!activity.isFinishing()) {
                serverDownDialog.show();
            }
        } else if (!serverDownDialog.isShowing() && !activity.isFinishing()) {
            serverDownDialog.show();
        }
    }

    /**
     * After the account has been recovered, dismisses the dialog and opens the contacts
     */
    private Continuation<Void, Void> afterRecoveryCallback = new Continuation<Void, Void>() {

        @Override
        public Void then(Task<Void> task) throws Exception {

            // On failure the dialog stays open and nothing else happens.
            if (task.isFaulted()) {
                return null;
            }

            // Clearing the field lets later session events show a new dialog.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            Intent intent = new Intent(BaseActivity.this, ContactsActivity.class);
            startActivity(intent);
            return null;
        }
    };

    /**
     * Handles device changes for users
     */
    private ConnectivityMonitor.ConnectivityListener sessionListener = new ConnectivityMonitor.ConnectivityListener() {

        @Override
        public void onPhoneNumberInUse() {
            // Phone number already in use or another user has stolen the phone number
            if (dialog == null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (dialog != null) {
                            return;
                        }

                        // Number and code are read when the dialog is built and captured for the
                        // recovery call.
                        final String phoneNumber = apiClient.getPhoneNumber();
                        final String verificationCode = apiClient.getVerificationCode();

                        String msg = getString(R.string.login_new_dialog_confirmation_body_phone_in_use_stolen,
                                new Object[] { phoneNumber });
                        DialogBuilder dialogBuilder = new DialogBuilder(BaseActivity.this, true, false);
                        dialogBuilder.setTitleResource(R.string.login_new_dialog_confirmation_title_phone_in_use);
                        dialogBuilder.setMessage(msg);
                        dialogBuilder.enableSecondButton();
                        dialog = dialogBuilder.build();
                        dialog.setPrimaryText(getString(R.string.login_new_dialog_recover_go_login));
                        dialog.setSecondaryText(getString(R.string.login_new_dialog_recover_keep_account));
                        dialog.setPrimaryListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Recovery runs only with a connection. On success afterRecoveryCallback
                                // dismisses the dialog and opens the contacts screen.
                                if (NetworkUtils.checkConnectionOrNotify(BaseActivity.this)) {
                                    ServiceLocator.getInstance().getLoginService().recoverAccount(verificationCode,
                                            phoneNumber, afterRecoveryCallback);
                                }
                            }
                        });
                        dialog.setSecondaryListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                onUserBanned();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }

        @Override
        public void onPhoneDeactivated() {
            if (dialog == null) {
                // Phone number has been deactivated
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (dialog != null) {
                            return;
                        }

                        final String phoneNumber = apiClient.getPhoneNumber();

                        String msg = getString(R.string.login_new_dialog_confirmation_body_phone_deactivate,
                                new Object[] { phoneNumber });
                        DialogBuilder dialogBuilder = new DialogBuilder(BaseActivity.this, true, false);
                        dialogBuilder.setTitleResource(R.string.login_new_dialog_confirmation_title_phone_deactivate);
                        dialogBuilder.setMessage(msg);
                        // The deactivated dialog occupies the shared field, so other session
                        // dialogs stay suppressed until logout clears it.
                        dialog = dialogBuilder.build();
                        dialog.setPrimaryText(getString(R.string.login_new_dialog_recover_go_login_deactivate));
                        dialog.setSecondaryListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The secondary button of the deactivated dialog logs out.
                                logout();
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }

        @Override
        public void onUserBanned() {
            // Ban events go through showBannedDialog, which does nothing while another session
            // dialog is held.
            showBannedDialog();
        }

        @Override
        public void onLogout() {
            // Logout events go straight to the local logout, with no dialog.
            logout();
        }
    };
    private Continuation<Void, Void> reloadCallback = new Continuation<Void, Void>() {

        @Override
        public Void then(Task<Void> task) throws Exception {
            // Only failure is handled; the dialog is shown on the UI thread because the callback
            // may run elsewhere. Success needs nothing, since retry already dismissed the dialog.
            if (task.isFaulted()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showServerDownDialog(currentActivity);
                    }
                });
            }
            return null;
        }
    };

    /**
     * Tries to reload the current user to ensure session is fine.
     * 
     * @param activity
     *            The current activity to show the dialog when an error occurs
     */
    public void reloadAccount(Activity activity) {
        // Recorded before the reload so a failure shows the dialog on this activity.
        currentActivity = activity;
        accountRepository.reload(reloadCallback);
    }
}
