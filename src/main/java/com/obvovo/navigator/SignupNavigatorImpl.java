/*
 * Runs the sign-up, sign-in and forgot-password flows as fragments in one container. The
 * "register_mode" extra picks the first fragment, and the fields holding each fragment let the
 * activity find the visible presenter. Back presses step each presenter backwards according to its
 * step field. Activity results, Facebook login and permission grants are routed to whichever
 * fragment is visible, and the onboarding activity is started once the required permissions are
 * granted.
 */
package com.obvovo.navigator;

import app.ui.ForgotPasswordFragment;
import app.ui.SignInFragment;
import app.ui.SignUpFragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.obvovo.R;
import com.obvovo.data.entity.Country;

import app.di.AppComponent;
import app.core2.FacebookHelper;

import java.util.ArrayList;

import app.navigator.ImagePickerActivity;
import app.navigator.CountryCodeNavigator;

import app.presenter.SigninPresenter;
import app.presenter.ProfileImageTracker;
import app.presenter.SignupPresenter;
import app.presenter.ForgotPasswordPresenter;

public class SignupNavigatorImpl extends ImagePickerActivity implements CountryCodeNavigator {
    /**
     * Each field is set when its fragment is shown and is never cleared; the isXVisible checks
     * also look the fragment up by tag, so a stale field alone does not count as visible.
     */
    public SignUpFragment signUpFragment;
    public SignInFragment signInFragment;
    public ForgotPasswordFragment forgotPasswordFragment;
    /**
     * Null until showDefaultCountry starts a Facebook login; a Facebook result arriving before
     * that is only logged.
     */
    public CallbackManager facebookCallbackManager;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigator_single_view);
        // "register_mode" defaults to true: showCountryError opens sign-up, and showCountryPicker
        // opens sign-in.
        if (getIntent().getBooleanExtra("register_mode", true)) {
            showCountryError();
        } else {
            showCountryPicker();
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook request codes are checked first, so they are never confused with the country
        // search request below.
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            CallbackManager callbackManager = facebookCallbackManager;
            if (null != callbackManager) {
                callbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                analytics.logWarning("SignupNavigatorImpl", "Lost facebook callback", null);
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Country country = (Country) data.getSerializableExtra("search_selected");
                if (country != null) {
                    if (isSignUpVisible()) {
                        ((SignupPresenter) signUpFragment.presenter).setCountry(country);
                    } else if (isSignInVisible()) {
                        ((SigninPresenter) signInFragment.presenter).setCountry(country);
                    }
                }
            }
        }
    }

    @Override public void onBackPressed() {
        // Each step maps to the screen before it; step 0 leaves through the presenter's navigator,
        // and steps without a case do nothing.
        if (isSignUpVisible()) {
            SignupPresenter presenter = (SignupPresenter) signUpFragment.presenter;
            switch (presenter.step) {
            case 0:
                presenter.navigator.showCountryEmpty();
                break;

            // Going back from step 1 is done inline: the step-0 page, title and focus are
            // restored, the title's click listener is removed, the name is validated again, and
            // only then is step reset to 0.
            case 1:
                presenter.view.hideBackArrow();
                presenter.view.showPreviousStep();
                ((SignUpFragment) presenter.view).nameInput.requestFocus();
                presenter.view.setPageNumber(presenter.stepTitles.get(0));
                ((SignUpFragment) presenter.view).pageNumber.setOnClickListener(null);
                presenter.validateName();
                presenter.step = 0;
                break;

            case 2:
                presenter.showPhoneStep(true);
                break;

            case 3:
                presenter.navigator.showCountrySearch();
                break;

            case 4:
                presenter.showSignupStep(true);
                break;

            case 5:
                presenter.showPermissionStep(true);
                break;
            }
        } else if (isSignInVisible()) {
            // Sign-in has its own step numbering: 0 leaves, 1 returns to the welcome page, 2 goes
            // to the navigator's showCountrySearch, and 3 calls onPermissionResult with true.
            SigninPresenter presenter = (SigninPresenter) signInFragment.presenter;
            switch (presenter.step) {
            case 0:
                presenter.navigator.showCountryEmpty();
                break;

            case 1:
                presenter.showWelcome(true);
                break;

            case 2:
                presenter.navigator.showCountrySearch();
                break;

            case 3:
                presenter.onPermissionResult(true);
                break;
            }
        } else if (isForgotPasswordVisible()) {
            ForgotPasswordPresenter presenter = (ForgotPasswordPresenter) forgotPasswordFragment.presenter;
            // Forgot-password steps 0 to 2 all leave through showCountryEmpty; only step 3 goes
            // through showCountrySearch.
            switch (presenter.step) {
            case 0:
            case 1:
            case 2:
                presenter.navigator.showCountryEmpty();
                break;

            case 3:
                presenter.navigator.showCountrySearch();
                break;
            }
        } else {
            // With none of the three fragments visible, back simply closes the activity.
            finish();
        }
    }

    /**
     * Builds the sign-in fragment from the intent's default country and country list.
     */
    @Override public void showCountryPicker() {
        Country country = (Country) getIntent().getSerializableExtra("default_country");
        ArrayList<Country> countries = (ArrayList<Country>) getIntent().getSerializableExtra("countries");

        SignInFragment fragment = new SignInFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("default_country", country);
        bundle.putSerializable("countries", countries);
        fragment.setArguments(bundle);
        signInFragment = fragment;
        replaceFragment(R.id.fl_container, signInFragment);
    }

    @Override public void showCountrySearch() {
        // deleteTempFile runs first. finishAffinity then closes this activity and those below it
        // with the same affinity.
        deleteTempFile();
        finishAffinity();
    }

    /**
     * The forgot-password fragment gets the country together with the raw phone number and the
     * msisdn exactly as passed in.
     */
    @Override public void showCountryCode(Country country, String phoneNumber, String msisdn) {
        ForgotPasswordFragment fragment = new ForgotPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("default_country", country);
        bundle.putString("raw_phone_number", phoneNumber);
        bundle.putString("msisdn", msisdn);
        fragment.setArguments(bundle);
        forgotPasswordFragment = fragment;
        replaceFragment(R.id.fl_container, forgotPasswordFragment);
    }

    @Override public void showCountryLoading() {
        // The same country list from this activity's intent is forwarded, and the result comes
        // back to onActivityResult under request code 1.
        Intent intent = new Intent(this, CountrySearchNavigatorImpl.class);
        intent.putExtra("countries", getIntent().getSerializableExtra("countries"));
        startActivityForResult(intent, 1);
    }

    @Override public void showCountryEmpty() {
        // The temp file is removed before finishing, so leaving this way does not keep it.
        deleteTempFile();
        finish();
    }

    /**
     * Despite its name, this opens the sign-up fragment, built from the same intent extras as
     * sign-in.
     */
    @Override public void showCountryError() {
        Country country = (Country) getIntent().getSerializableExtra("default_country");
        ArrayList<Country> countries = (ArrayList<Country>) getIntent().getSerializableExtra("countries");

        signUpFragment = new SignUpFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("default_country", country);
        bundle.putSerializable("countries", countries);
        signUpFragment.setArguments(bundle);
        replaceFragment(R.id.fl_container, signUpFragment);
    }

    @Override public void showDefaultCountry() {
        // A new callback manager replaces any earlier one on each login, and onActivityResult
        // forwards Facebook results to it.
        facebookCallbackManager = CallbackManager.Factory.create();
        AppComponent.getInstance().createJobQueue().loginWithFacebook(this, facebookCallbackManager, new FacebookCallback<LoginResult>() {
            @Override public void onSuccess(LoginResult loginResult) {
                SignupPresenter presenter = (SignupPresenter) signUpFragment.presenter;
                presenter.view.showProgress();
                presenter.actionType = 0;
                Profile profile = Profile.getCurrentProfile();
                // With no current profile yet, ProfileImageTracker takes over; otherwise the 800
                // by 800 picture URI goes straight to cropping, and a null URI leaves the progress
                // indicator showing.
                if (null == profile) {
                    new ProfileImageTracker(presenter).startTracking();
                } else {
                    Uri photoUri = profile.getProfilePictureUri(800, 800);
                    if (null != photoUri) {
                        ((SignupNavigatorImpl) presenter.navigator).startImageCrop(photoUri);
                    }
                }
            }

            @Override public void onCancel() {
            }

            @Override public void onError(FacebookException pE) {
                // On failure the Facebook session is logged out before the error is logged and
                // shown.
                FacebookHelper.logOut2();
                analytics.logError("SignupNavigatorImpl", "Facebook login error", pE);
                ((SignupPresenter) signUpFragment.presenter).view.showMessage(R.string.error_login_facebook);
            }
        });
    }

    public final boolean isSignUpVisible() {
        // The tag lookup runs twice; the result is true only when the field is set and the
        // fragment tagged "SignUpView" exists and is visible.
        return null != signUpFragment && null != getSupportFragmentManager().findFragmentByTag("SignUpView") && getSupportFragmentManager().findFragmentByTag("SignUpView").isVisible();
    }

    public final boolean isSignInVisible() {
        return null != signInFragment && null != getSupportFragmentManager().findFragmentByTag("SignInView") && getSupportFragmentManager().findFragmentByTag("SignInView").isVisible();
    }

    private boolean isForgotPasswordVisible() {
        return null != forgotPasswordFragment && null != getSupportFragmentManager().findFragmentByTag("ForgotPasswordView") && getSupportFragmentManager().findFragmentByTag("ForgotPasswordView").isVisible();
    }

    /**
     * Permissions other than the four handled here are ignored.
     */
    @Override public void onPermissionGranted(String permission) {
        switch (permission) {
        case Manifest.permission.READ_EXTERNAL_STORAGE:
            openGallery();
            break;

        case Manifest.permission.CAMERA:
            launchCamera();
            break;

        case Manifest.permission.ACCESS_FINE_LOCATION:
            if (isSignUpVisible()) {
                SignupPresenter presenter = (SignupPresenter) signUpFragment.presenter;
                // From Android M on, permissions are granted at runtime, so the contacts
                // permission step is shown next (sign-up step 5, sign-in step 3); on older
                // versions it is skipped and the push token and location check run at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    presenter.view.hideBackArrow();
                    presenter.view.showNextStep();
                    presenter.view.nextButton.setText(presenter.getString2(R.string.btn_ask_me));
                    presenter.view.setTitle(R.string.signup_screen_permission_contacts_actionbar);
                    presenter.view.setPageNumber(presenter.stepTitles.get(5));
                    presenter.step = 5;
                } else {
                    presenter.registerPushToken();
                    presenter.navigator.requestLocationCheck();
                }
            } else if (isSignInVisible()) {
                SigninPresenter presenter = (SigninPresenter) signInFragment.presenter;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    presenter.view.hideBackArrow();
                    presenter.view.showNextPage();
                    presenter.view.nextButton.setText(presenter.getString2(R.string.btn_ask_me));
                    presenter.view.setTitle(R.string.signup_screen_permission_contacts_actionbar);
                    presenter.step = 3;
                } else {
                    presenter.requestPushToken();
                    presenter.navigator.requestLocationCheck();
                }
            }
            break;

        case Manifest.permission.READ_CONTACTS:
            // The onboarding activity is started before finishAffinity, so it survives while this
            // activity and the ones below it in the same affinity close.
            startActivity(new Intent(this, LoadingOnBoardingNavigatorImpl.class));
            finishAffinity();
            break;
        }
    }

    /**
     * Only the sign-up flow uses a cropped image. If the bitmap cannot be loaded, the failure is
     * logged and the UI and upload are left untouched, because getBitmap runs first.
     */
    @Override public void onImageCropped(Uri uri) {
        if (isSignUpVisible()) {
            SignupPresenter presenter = (SignupPresenter) signUpFragment.presenter;
            try {
                presenter.avatar = MediaStore.Images.Media.getBitmap(((SignupNavigatorImpl) presenter.navigator).getApplicationContext()
                        .getContentResolver(), uri);
                SignUpFragment view = presenter.view;
                view.buttonsContainer.setVisibility(View.GONE);
                view.imageContainer.setVisibility(View.VISIBLE);
                view.facebookButton.setVisibility(View.GONE);
                view.instagramButton.setVisibility(View.GONE);
                presenter.view.avatarView.setImageBitmap(presenter.avatar);
                presenter.uploadAvatar(presenter.avatar);
            } catch (Exception e) {
                presenter.settings.logError("SignupPresenter", "Failed loading " + uri, e);
            }
        }
    }

    @Override public void onAllPermissionsGranted() {
        if (isSignUpVisible()) {
            // The button label changes just before the activity is closed, whichever flow is
            // visible.
            signUpFragment.nextButton.setText(getString(R.string.btn_start));
        } else if (isSignInVisible()) {
            signInFragment.nextButton.setText(getString(R.string.btn_start));
        }

        startActivity(new Intent(this, LoadingOnBoardingNavigatorImpl.class));
        finishAffinity();
    }
}
