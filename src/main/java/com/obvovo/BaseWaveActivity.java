/*
 * Base activity that lets the user change their profile photo, status and nick, join a newsletter,
 * and open tutorial, video and social links, acting as listener for the settings and contact-list
 * fragments and for ActivityResultHandler. A photo request first checks the permission through
 * PermissionUtils; if it is missing, the wanted PhotoSource is recorded and the permission
 * requested, and onRequestPermissionsResult replays that request once it is granted. With the
 * permission and a connection, a capture file URI is prepared and a picker, gallery or camera
 * intent is started; ActivityResultHandler later calls onImageCropped, which re-encodes the image
 * as PNG and passes it to the uploader. Photo, status and nick changes report their outcome
 * through three Continuation fields. The services are fetched in onCreate, so every method that
 * uses them relies on onCreate having run first.
 */
package com.obvovo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import bolts.Continuation;
import bolts.Task;

import com.facebook.share.widget.AppInviteDialog;
import com.nispok.snackbar.Snackbar;
import com.obvovo.f.ServiceLocator;
import com.obvovo.j.ProfileManager;
import com.obvovo.m.NickUpdater;
import com.obvovo.m.ProfileImageUploader;
import com.obvovo.m.StatusUpdater;
import com.obvovo.utils.ActivityResultHandler;
import com.obvovo.utils.AlertUtils;
import com.obvovo.utils.AppDialog;
import com.obvovo.utils.AppUtils;
import com.obvovo.utils.CameraActivity;
import com.obvovo.utils.DialogBuilder;
import com.obvovo.utils.ErrorReporter;
import com.obvovo.utils.InputUtils;
import com.obvovo.utils.Logger;
import com.obvovo.utils.NetworkUtils;
import com.obvovo.utils.PermissionUtils;
import com.obvovo.utils.ToastUtils;
import com.obvovo.widget.LoadingDialog;
import com.obvovo.widget.WaveActionBarCreator;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlrpc.android.XMLRPCFault;

import rsg.mailchimp.api.MailChimpApiException;
import rsg.mailchimp.api.lists.ListMethods;

/**
 * Abstract, so a subclass supplies the screen; this class only handles the shared callbacks and
 * click handlers that its layouts and fragments invoke.
 */
public abstract class BaseWaveActivity extends CameraActivity implements SettingsFragment.SettingsListener, ContactListFragment.WaveActionListener, ActivityResultHandler.ResultListener {
    private WaveActionBarCreator actionBarCreator;
    /**
     * Set through setLoadingIndicator and possibly still null, so each use checks it first; it is
     * switched to refreshing before an upload and switched back in profileImageContinuation.
     */
    protected ContactListFragment loadingIndicator;
    /**
     * Assigned when the settings fragment reports its attachment; protected so subclasses can
     * reach the fragment.
     */
    protected SettingsFragment settingsFragment;

    /**
     * These four services are looked up in onCreate and stay null until then.
     */
    private ProfileManager profileManager;
    private ProfileImageUploader profileImageUploader;
    private StatusUpdater statusUpdater;
    private NickUpdater nickUpdater;

    /**
     * Becomes true only when a denial arrives and no rationale should be shown; from then on,
     * photo requests offer the settings snackbar instead of prompting again. Nothing in this class
     * resets it to false.
     */
    boolean locationPermissionDenied = false;

    /**
     * Remembers which photo request was waiting for the permission, so the grant callback can call
     * the matching method again.
     */
    private PhotoSource pendingPhotoSource;

    /**
     * ALL stands for the combined picker started by logout, SELECT_PHOTO for the gallery and
     * TAKE_PHOTO for the camera.
     */
    public enum PhotoSource {SELECT_PHOTO, TAKE_PHOTO, ALL}

    /**
     * Runs when a profile image upload finishes. It stops the refresh and reloads the list before
     * looking at the result, so the indicator is cleared on success and on failure alike.
     */
    Continuation<Void, Void> profileImageContinuation = new Continuation<Void, Void>() {
        @Override
        public Void then(Task<Void> task) throws Exception {
            if (loadingIndicator != null) {
                loadingIndicator.setRefreshing(false);
                loadingIndicator.reload(getApplicationContext());
            }

            if (task.isFaulted()) {
                // Debug builds show the server-down dialog; other builds log the error, report it
                // and show a short alert.
                if (ObvoVo.isDebug) {
                    showServerDownDialog(BaseWaveActivity.this);
                } else {
                    Logger.error("BaseWaveActivity", "Error while setting new profile photo.", task.getError());
                    ErrorReporter.report("Save profile image", "Error while setting new profile photo", task.getError(), "BaseWaveActivity");
                    AlertUtils.show(getApplicationContext(), getString(R.string.failed_to_set_photo));
                }
            } else {
                Logger.debug("BaseWaveActivity", "Image modified successfully");
            }
            return null;
        }
    };

    /**
     * Only a failed status upload is acted on; a successful one produces no message.
     */
    private Continuation<Void, Void> statusContinuation = new Continuation<Void, Void>() {
        @Override
        public Void then(Task<Void> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.isDebug) {
                    showServerDownDialog(BaseWaveActivity.this);
                } else {
                    Logger.error("BaseWaveActivity", "Failed to upload the new status", task.getError());
                    ErrorReporter.report("Upload new user status", "Failed when changing status to '", task.getError(), "BaseWaveActivity");
                    AlertUtils.show(getApplicationContext(), getString(R.string.failed_to_set_status));
                }
            }
            return null;
        }
    };

    /**
     * Same handling as statusContinuation, but for a failed nick change.
     */
    private Continuation<Void, Void> nickContinuation = new Continuation<Void, Void>() {
        @Override
        public Void then(Task<Void> task) throws Exception {
            if (task.isFaulted()) {
                if (ObvoVo.isDebug) {
                    showServerDownDialog(BaseWaveActivity.this);
                } else {
                    Logger.error("BaseWaveActivity", "Failed to upload the new nick", task.getError());
                    ErrorReporter.report("Upload new user nick", "Failed when changing nick", task.getError(), "BaseWaveActivity");
                    AlertUtils.show(getApplicationContext(), getString(R.string.failed_to_change_nick));
                }
            }
            return null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actionBarCreator = new WaveActionBarCreator(this);

        // The profile manager is attached to this activity, while the other three services are
        // only stored for later calls.
        profileManager = ServiceLocator.get().getProfileManager();
        profileManager.attach((Activity) this);

        profileImageUploader = ServiceLocator.get().getProfileImageUploader();
        nickUpdater = ServiceLocator.get().getNickUpdater();
        statusUpdater = ServiceLocator.get().getStatusUpdater();
    }

    /**
     * Despite its name, this method starts the combined image picker. Without the permission, it
     * either shows the settings snackbar or asks for the permission. With no connection it does
     * nothing and shows no message.
     */
    protected void logout() {
        if (!PermissionUtils.hasPermission(this)) {
            if (locationPermissionDenied) {

                // The snackbar action opens the app's settings screen, because the system will no
                // longer prompt once the denial flag is set.
                com.nispok.snackbar.b.a_2 snackbarListener = new com.nispok.snackbar.b.a_2() {
                    @Override
                    public void a(Snackbar snackbar) {
                        startActivity(AppUtils.createSettingsIntent(BaseWaveActivity.this));
                    }
                };

                ToastUtils.showAction(this, getString(R.string.permissions_settings), snackbarListener, getString(R.string.button_activate_location));
            } else {
                // ALL makes onRequestPermissionsResult call logout again after a grant.
                pendingPhotoSource = PhotoSource.ALL;
                PermissionUtils.requestPermission(this);
            }
        } else if (NetworkUtils.isConnected(this)) {
            try {
                // The capture URI is created before the intent, because createPickIntent receives
                // it as the place where a camera app can write the photo.
                setCapturedImageUri(ActivityResultHandler.createImageFile(this));
                Logger.info("BaseWaveActivity", "Photo will be saved at " + getCapturedImageUri());
            } catch (IOException e) {
                ErrorReporter.report("requestPickImage", "Error while trying to setCapturedImageURI in uri", e, "BaseWaveActivity");
            }
            // Math.abs leaves 9162 unchanged. All three photo requests use this same request code,
            // and onActivityResult passes it on to ActivityResultHandler.
            startActivityForResult(ActivityResultHandler.createPickIntent(this, getCapturedImageUri()), Math.abs(9162));
        }
    }

    /**
     * Same permission and connection flow as logout, but it opens only the gallery and records
     * SELECT_PHOTO while waiting for the permission.
     */
    protected void requestPickImageFromGallery() {
        if (!PermissionUtils.hasPermission(this)) {
            if (locationPermissionDenied) {
                com.nispok.snackbar.b.a_2 snackbarListener = new com.nispok.snackbar.b.a_2() {
                    @Override
                    public void a(Snackbar snackbar) {
                        startActivity(AppUtils.createSettingsIntent(BaseWaveActivity.this));
                    }
                };

                ToastUtils.showAction(this, getString(R.string.permissions_settings), snackbarListener, getString(R.string.button_activate_location));
            } else {
                pendingPhotoSource = PhotoSource.SELECT_PHOTO;
                PermissionUtils.requestPermission(this);
            }
        } else if (NetworkUtils.isConnected(this)) {
            try {
                setCapturedImageUri(ActivityResultHandler.createImageFile(this));
                Logger.info("BaseWaveActivity", "Photo will be saved at " + getCapturedImageUri());
            } catch (IOException e) {
                ErrorReporter.report("requestPickImageFromGallery", "Error while trying to setCapturedImageURI in uri", e, "BaseWaveActivity");
            }

            startActivityForResult(ActivityResultHandler.createGalleryIntent(this), Math.abs(9162));
        }
    }

    /**
     * Same flow again for the camera; here the capture URI is passed into the camera intent.
     */
    protected void requestTakePhoto() {
        if (!PermissionUtils.hasPermission(this)) {
            if (locationPermissionDenied) {
                com.nispok.snackbar.b.a_2 snackbarListener = new com.nispok.snackbar.b.a_2() {
                    @Override
                    public void a(Snackbar snackbar) {
                        startActivity(AppUtils.createSettingsIntent(BaseWaveActivity.this));
                    }
                };

                ToastUtils.showAction(this, getString(R.string.permissions_settings), snackbarListener, getString(R.string.button_activate_location));
            } else {
                pendingPhotoSource = PhotoSource.TAKE_PHOTO;
                PermissionUtils.requestPermission(this);
            }
        } else if (NetworkUtils.isConnected(this)) {
            try {
                setCapturedImageUri(ActivityResultHandler.createImageFile(this));
                Logger.info("BaseWaveActivity", "Photo will be saved at " + getCapturedImageUri());
            } catch (IOException e) {
                ErrorReporter.report("requestTakePhoto", "Error while trying to setCapturedImageURI in uri", e, "BaseWaveActivity");
            }

            // Only this launch is guarded: any exception while building or starting the camera
            // intent is reported and shown as an error alert instead of escaping the click.
            try {
                startActivityForResult(ActivityResultHandler.createCameraIntent(this, getCapturedImageUri()), Math.abs(9162));
            } catch (Exception e) {
                ErrorReporter.report("Pick image", e.getMessage(), e, "BaseWaveActivity");
                AlertUtils.show(this, getString(R.string.error_backend));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("BaseWaveActivity", "onActivityResult: requestCode is " + requestCode + " Result is " + resultCode);
        // This activity is passed both as context and as ResultListener, so the handler can call
        // back onImageCropped with the result.
        ActivityResultHandler.handleActivityResult(requestCode, resultCode, data, this, this);
    }

    /**
     * Decodes the cropped image into a bitmap, compresses it to PNG bytes in memory and uploads
     * them. PNG is lossless, so the quality value of 100 has no effect on the output.
     */
    @Override
    public void onImageCropped(Uri croppedImageUri) {
        InputStream imageStream = null;
        try {
            imageStream = getContentResolver().openInputStream(croppedImageUri);
        } catch (FileNotFoundException e) {
            ErrorReporter.report("Failed to received cropped image", "Error opening image stream from uri " + croppedImageUri, e, "BaseWaveActivity");
            // If the URI cannot be opened, the error is reported and the method returns without an
            // upload or any message to the user.
            return;
        }

        Bitmap image = BitmapFactory.decodeStream(imageStream);
        try {
            // The stream is closed right after decoding, since the bitmap already holds the
            // pixels; a failure to close is only logged.
            imageStream.close();
        } catch (IOException e) {
            Logger.error("BaseWaveActivity", "Error closing cropped image stream", e);
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        // Refreshing is switched on here and switched off in profileImageContinuation once the
        // upload ends.
        if (loadingIndicator != null)
            loadingIndicator.setRefreshing(true);

        profileImageUploader.upload(byteArray, profileImageContinuation);
    }

    /**
     * Uses the creator built in onCreate, so a subclass must call this only after onCreate.
     */
    protected void setupActionBar() {
        actionBarCreator.setupActionBar(getSupportActionBar());
    }

    /**
     * A pick request from the fragment starts the combined picker through logout.
     */
    @Override
    public void onPickImageRequested() {
        logout();
    }

    @Override
    public void setLoadingIndicator(ContactListFragment contactListFragment) {
        loadingIndicator = contactListFragment;
    }

    /**
     * When there is no connection, the edited status is dropped without any message; nickUpdater
     * follows the same rule below.
     */
    @Override
    public void updateStatus(String editedStatus) {
        if (NetworkUtils.isConnected(this)) {
            Logger.info("BaseWaveActivity", "Editting status to " + editedStatus);
            statusUpdater.update(editedStatus, statusContinuation);
        }
    }

    @Override
    public void updateNick(String editedNick) {
        if (NetworkUtils.isConnected(this)) {
            Logger.info("BaseWaveActivity", "Editted name to " + editedNick);
            nickUpdater.update(editedNick, nickContinuation);
        }
    }

    /**
     * Does nothing here; a subclass can override it to react when settings close.
     */
    public void onSettingsDismissed() {

    }

    @Override
    public void onFragmentAttached(SettingsFragment fragment) {
        settingsFragment = fragment;
    }

    /**
     * Both tutorial entry points set the go-back extra so TutorialActivity returns when it
     * finishes; the WALKTHROUGH extra is true here and false in onChooseWayClicked.
     */
    @Override
    public void onWalkthroughClicked() {
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("com.obvovo.extra.WHEN_FINISH_GO_BACK", true);
        intent.putExtra("com.obvovo.extra.WALKTHROUGH", true);
        startActivity(intent);
        ErrorReporter.trackEvent("Click on 'Walkthrough'").send();
    }

    @Override
    public void onChooseWayClicked() {
        ErrorReporter.trackEvent("Click on 'Choose the way you wave'").send();
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.putExtra("com.obvovo.extra.WHEN_FINISH_GO_BACK", true);
        intent.putExtra("com.obvovo.extra.WALKTHROUGH", false);
        startActivity(intent);
    }

    /**
     * If no installed app can handle the view intent, nothing happens; checking resolveActivity
     * first avoids the exception that startActivity would throw.
     */
    @Override
    public void openUrl(String urlString) {
        Uri webpage = Uri.parse(urlString);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        if (intent.resolveActivity(getPackageManager()) != null)
            startActivity(intent);
    }

    /**
     * The video only opens while a connection is available; otherwise the request is ignored.
     */
    @Override
    public void playVideo(String videoUrl) {
        if (NetworkUtils.isConnected(this)) {
            Intent intent = new Intent(this, VideoActivity.class);
            intent.putExtra("video_url", videoUrl);
            startActivity(intent);
        }
    }

    /**
     * These handlers take a View so layouts can bind them through android:onClick; each social
     * link goes through openUrl.
     */
    public void onClickShareGeneric(View view) {
        AppUtils.shareApp(this);
    }

    public void onClickVisitWeb(View view) {
        openUrl("http://exampleapp.example");
    }

    public void onClickVisitFacebook(View view) {
        openUrl("https://facebook.com/ExampleApp");
    }

    public void onClickVisitTwitter(View view) {
        openUrl("https://twitter.com/exampleapp");
    }

    public void onClickVisitInstagram(View view) {
        openUrl("https://www.instagram.com/exampleapp");
    }

    public void onClickVisitLinkedin(View view) {
        openUrl("https://linkedin.com/company/example-app");
    }

    /**
     * An empty address and an invalid address each set an error on the field. A valid one shows
     * the loading dialog, hides the keyboard and subscribes on a new thread, because Android does
     * not allow network calls on the main thread.
     */
    public void onClickJoinNewsletter(View view) {
        if (NetworkUtils.isConnected(this)) {

            // The current layout must contain emailEditText; otherwise this lookup returns null
            // and the next line throws.
            final EditText emailEditText = (EditText) findViewById(R.id.emailEditText);

            final String email = emailEditText.getText().toString();

            if (!email.isEmpty()) {
                if (AppUtils.isValidEmail(email)) {

                    LoadingDialog.show(getSupportFragmentManager(), getString(R.string.mc_dialog_description));

                    InputUtils.hideKeyboard(emailEditText, this);

                    Runnable runnable = new Runnable() {
                        public void run() {
                            subscribeNewsletter(email);
                        }
                    };
                    new Thread(runnable).start();
                } else {
                    emailEditText.setError(getString(R.string.mc_email_not_valid));
                }
            } else {
                emailEditText.setError(getString(R.string.mc_email_empty));
            }
        }
    }

    /**
     * Runs on the worker thread. The message starts as success and changes to failure only when
     * the API throws; a fault with code 214 picks the already-registered text instead.
     */
    private void subscribeNewsletter(final String email) {
        ListMethods listMethods = new ListMethods("YOUR_MAILCHIMP_API_KEY-us9");
        String dialogMessage = getString(R.string.mc_success);

        try {
            listMethods.listSubscribe("YOUR_MAILCHIMP_LIST_ID", email);
        } catch (MailChimpApiException e) {
            dialogMessage = getString(R.string.mc_fail);
            if (e.getCause() instanceof XMLRPCFault) {
                XMLRPCFault xmlrpcFault = (XMLRPCFault) e.getCause();

                if (xmlrpcFault != null) {
                    // User already added to newsletter
                    if (xmlrpcFault.getFaultCode() == 214) {
                        dialogMessage = getString(R.string.mc_already_registered);
                    }
                }
            }
        } finally {
            LoadingDialog.dismiss();
            showNewsletterResult(dialogMessage);
        }
    }

    /**
     * Posts to the UI thread because it is called from the worker thread, and dialogs can only be
     * shown from the main thread.
     */
    private void showNewsletterResult(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogBuilder dialogBuilder = new DialogBuilder(BaseWaveActivity.this, false, false);
                dialogBuilder.setMessage(text);
                dialogBuilder.setTitle(getString(R.string.mc_dialog_title));
                final AppDialog dialog = dialogBuilder.build();
                dialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setButtonText(getString(R.string.accept));
                // The activity may have finished while the request was running; showing a dialog
                // on a finishing activity would fail, so it is skipped.
                if (!isFinishing())
                    dialog.show();
            }
        });
    }

    /**
     * Routes the close button through the action bar's settings-click handler, passing null
     * because no view was clicked.
     */
    @Override
    public void onCloseClicked() {
        actionBarCreator.onActionBarSettingsClick(null);
    }

    @Override
    public void onInviteClicked() {
        // Shows the Facebook app-invite dialog with the content built by AppUtils.
        AppInviteDialog.show(this, AppUtils.getInviteContent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Only request code 9166 is handled, and only when exactly one result comes back; an empty
        // result array, as for an interrupted request, changes nothing.
        switch (requestCode) {
            case 9166: {
                if (grantResults.length == 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Resume the photo request that was waiting for the permission
                        if (pendingPhotoSource == PhotoSource.ALL) {
                            logout();
                        } else if (pendingPhotoSource == PhotoSource.SELECT_PHOTO) {
                            requestPickImageFromGallery();
                        } else if (pendingPhotoSource == PhotoSource.TAKE_PHOTO) {
                            requestTakePhoto();
                        }
                    } else {
                        // When PermissionUtils.shouldShowRationale is false, the flag is set. Later
                        // photo requests then offer the settings snackbar instead of asking again.
                        if (!PermissionUtils.shouldShowRationale(this))
                            locationPermissionDenied = true;

                        // Every denial shows this alert, whether or not the denial flag was set
                        // just before.
                        AlertUtils.show(this, getString(R.string.permission_read_storage_declined));
                    }
                }
            }
        }
    }
}
