/*
 * Hosts ChangeProfilePictureFragment on top of the image picker base activity. A cropped image
 * ends the screen and returns its Uri to the caller. showPrivacy starts a Facebook login. On
 * success the fragment's presenter refreshes the profile and reloads the picture. On error the app
 * logs out of Facebook, reports the error and shows a message. Facebook activity results reach the
 * login callback through onActivityResult.
 */
package com.obvovo.navigator;

import app.ui.ChangeProfilePictureFragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.obvovo.R;

import app.di.AppComponent;

import app.navigator.ImagePickerActivity;
import app.navigator.SettingsNavigator;

import app.presenter.ProfilePresenter3;

import app.core2.FacebookHelper;

public class ChangeProfilePictureNavigatorImpl extends ImagePickerActivity implements SettingsNavigator {
    public ChangeProfilePictureFragment profilePictureFragment;
    /**
     * Created only by showPrivacy. It must still exist when Facebook's activity result arrives.
     */
    public CallbackManager callbackManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        profilePictureFragment = new ChangeProfilePictureFragment();
        replaceFragment(R.id.fl_container, profilePictureFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only Facebook request codes are forwarded. If no login was started in this instance,
        // callbackManager is null and the result is logged as lost instead.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                analytics.error("ChangeProfilePictureNavigatorImpl", "Lost facebook callback", null);
            }
        }
    }

    @Override
    public void onImageCropped(Uri uri) {
        // The Uri is returned under MediaStore.EXTRA_OUTPUT with RESULT_OK, and the screen closes.
        Intent intent = new Intent();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Asks for the permission; once granted, the image picker opens the camera or the gallery.
     */
    @Override
    public void requestPermission(String permission) {
        permissionHelper.requestSinglePermission(this, permission);
    }

    @Override
    public void showPrivacy() {
        // Each call creates a new manager and replaces the previous one, so only the latest login
        // receives results.
        callbackManager = CallbackManager.Factory.create();
        AppComponent.getInstance2().createJobQueue().loginWithFacebook(this, callbackManager, new FacebookCallback() {
            public void onSuccess(Object obj) {
                LoginResult loginResult = (LoginResult) obj;
                ProfilePresenter3 presenter = (ProfilePresenter3) profilePictureFragment.presenter;
                // Asks the profile store for a fresh profile before reloading the picture through
                // the presenter.
                presenter.profileStore.requestProfile();
                presenter.loadProfilePicture();
            }

            public void onCancel() {
            }

            public void onError(FacebookException facebookException) {
                // Ends the Facebook session first, then reports the failure and shows the login
                // error through the presenter's view.
                FacebookHelper.logOut2();
                ChangeProfilePictureNavigatorImpl.this.analytics.reportError("ChangeProfilePictureNavigatorImpl", "Facebook login error", facebookException);
                ((ProfilePresenter3) profilePictureFragment.presenter).view.showMessage(R.string.error_login_facebook);
            }
        });
    }
}
