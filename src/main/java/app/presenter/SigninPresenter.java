/*
 * Drives a stepped sign-in flow in which step selects what onNextClicked does. Step 0 submits the
 * phone number and checks registration status, 1 sets the password and registers, 2 requests the
 * push token and location permission, and 3 opens a page for the contacts permission.
 * validatePhone gates the next button and is re-run whenever the country or welcome screen
 * changes. signUpUser does the registration and then logs in, handing the outcome to
 * SessionCallback. Errors are posted to the main looper through SignInErrorHandler. Here step is
 * assigned only in onPermissionResult (2) and showWelcome (0).
 */
package app.presenter;

import android.os.Build;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import app.callback.ResultCallback;
import app.logging.Logger2;
import app.core.UserSettings;
import app.core2.PhoneNumberFormatter;
import app.di.AppComponent;
import app.navigator.CountryCodeNavigator;
import app.ui.SignInFragment;
import app.usecase.AccountPasswordService;
import app.usecase.AccountRegistrar;
import app.usecase.LoginUseCase;
import app.usecase.PushTokenSender;
import app.usecase.RegisterStatusTask;
import app.usecase.SessionAdapter;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obvovo.R;
import com.obvovo.data.entity.Country;
import com.obvovo.data.entity.OwnUser;

public class SigninPresenter extends BasePresenter<SignInFragment, CountryCodeNavigator> {
    /**
     * validatePhone, step 0 of onNextClicked and signUpUser all read this, so setCountry must run
     * first.
     */
    public Country country;
    /**
     * Built in step 0 and reused by step 1's changePassword call.
     */
    public String fullPhone;
    public AccountPasswordService api;
    public PhoneNumberFormatter phoneValidator;
    public LoginUseCase authService;
    public AccountRegistrar userService;
    public final PushTokenSender repository;
    public UserSettings prefs;
    /**
     * onNextClicked acts on values 0 to 3; any other value does nothing.
     */
    public int step = 0;
    public SessionAdapter sessionStore;

    public SigninPresenter(SignInFragment signInFragment, CountryCodeNavigator countryCodeFetcher, PhoneNumberFormatter phoneNumberParser, AccountRegistrar userService2, LoginUseCase authManager, PushTokenSender pushTokenRepository, UserSettings prefs2, AccountPasswordService passwordProvider, SessionAdapter userProfileFirebaseRepository) {
        super(signInFragment, countryCodeFetcher);
        this.phoneValidator = phoneNumberParser;
        this.userService = userService2;
        this.authService = authManager;
        this.repository = pushTokenRepository;
        this.prefs = prefs2;
        this.api = passwordProvider;
        this.sessionStore = userProfileFirebaseRepository;
    }

    public void validatePhone() {
        boolean z;
        // Both are declared outside the try so the failure log can include whatever was read
        // before the exception.
        String str = null;
        String id = null;
        try {
            str = this.view.getPhoneNumber();
            id = this.country.getId();
            this.phoneValidator.parsePhoneNumber(str, id);
            // The number counts as valid only when parsePhoneNumber returns without
            // NumberFormatException; the result enables or disables the next button.
            z = true;
        } catch (NumberFormatException e) {
            z = false;
        }
        if (!z) {
            settings.info("SigninPresenter", "failed check for phone '" + str + "' country '" + id + "'");
        }
        this.view.nextButton.setEnabled(z);
    }

    public void updateSubmitState() {
        // In the password step the next button is enabled only while the password is non-empty.
        this.view.nextButton.setEnabled(view.getPassword().length() > 0);
    }

    public void goBack() {
        this.model.hideKeyboard();
    }

    public void onNextClicked() {
        switch (step) {
            case 0:
                this.view.showProgress();
                // Spaces are removed and "+" and the country code are prefixed before sanitize:
                // country code 49 and input "12 345" give "+4912345".
                fullPhone = phoneValidator.sanitize("+" + this.country.getCountryCode() + this.view.getPhoneNumber().replaceAll(" ", ""));
                // The status check runs on a new thread and PasswordCheckCallback handles its
                // result. PHONE_SUBMITTED is tracked right after the thread starts, without
                // waiting.
                new Thread(new RegisterStatusTask(this.userService, this.fullPhone, new PasswordCheckCallback(this))).start();
                settings.track("PHONE_SUBMITTED");
                return;
            case 1:
                // goBack only hides the keyboard here before progress is shown.
                goBack();
                view.showProgress();
                // With isAppPasswordSet set, registration starts directly. Otherwise the password is
                // changed first and SignupCallback then registers.
                if (prefs.isAppPasswordSet()) {
                    signUpUser();
                } else {
                    this.api.changePassword(this.fullPhone, this.view.getPassword(), new SignupCallback(this));
                }
                return;
            case 2:
                requestPushToken();
                this.model.requestLocationPermission();
                return;
            case 3:
                // The permission name is passed to openWebPage unchanged.
                this.model.openWebPage("android.permission.READ_CONTACTS");
                return;
            default:
                return;
        }
    }

    /**
     * Without the permission, API 23 and later show the permissions page with an ask-me button and
     * set step 2, so the next click requests it. Below API 23 there are no runtime permissions, so
     * it goes straight to the push token and location check without changing step. With the
     * permission, it goes back a page and sets step 2.
     */
    public final void onPermissionResult(boolean z) {
        if (!z) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.view.hideBackArrow();
                this.view.showNextPage();
                this.view.nextButton.setText(getString(R.string.btn_ask_me));
                this.view.setTitle(R.string.permissions);
                this.view.signinSubaction.setVisibility(View.INVISIBLE);
                this.step = 2;
                return;
            }
            requestPushToken();
            this.model.requestLocationCheck();
            return;
        }
        this.view.showPreviousPage();
        this.view.setTitle(R.string.permissions);
        this.step = 2;
    }

    /**
     * Resets the flow to the phone step: it optionally goes back a page, shows the welcome-back
     * title, focuses the phone input, revalidates and sets step 0.
     */
    public final void showWelcome(boolean z) {
        if (z) {
            this.view.showPreviousPage();
        }
        this.view.numberTitle.setText(getString(R.string.signin_screen_welcome_back));
        this.view.phoneInput.requestFocus();
        this.view.signinSubaction.setVisibility(View.INVISIBLE);
        validatePhone();
        this.step = 0;
    }

    public void setCountry(Country country2) {
        // A null country, or one with no name, falls back to United States with code 1, so country
        // is never null after this.
        if (country2 == null || country2.getName() == null) {
            this.country = new Country("US", 1, "United States");
        } else {
            this.country = country2;
        }
        String name = this.country.getName();
        int countryCode = this.country.getCountryCode();
        this.view.countryNameView.setText(name);
        // Country code 1 is shown as "+1".
        this.view.phoneCodeView.setText("+" + countryCode);
        validatePhone();
    }

    /**
     * Makes sure a Firebase user exists, then requests the messaging token; PushTokenListener
     * delivers it to AvatarLoader and uses settings for logging.
     */
    public final void requestPushToken() {
        ensureAnonymousSignIn(settings);
        AvatarLoader callback = new AvatarLoader(this);
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new PushTokenListener((kotlin.jvm.functions.Function1) callback, settings));
    }

    public static void ensureAnonymousSignIn(@NonNull Logger2 logger) {
        // Signs in only when there is no current user. The returned sign-in task is not awaited,
        // and a NullPointerException is logged instead of propagated.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            try {
                FirebaseAuth.getInstance().signInAnonymously();
            } catch (NullPointerException e) {
                logger.error("SigninPresenter", "Error trying to sign in anonymously", e);
            }
        }
    }

    public static void postError(SigninPresenter signinPresenter, Throwable th) {
        // Posting to the main looper lets background callbacks report errors on the UI thread.
        new Handler(signinPresenter.getContext().getMainLooper()).post(new SignInErrorHandler(signinPresenter, th));
    }

    public final void signUpUser() {
        // The country code is stored through setCountryCode before registering.
        this.prefs.setCountryCode(this.country.getCountryCode());
        // Registration uses the country id and the phone number as typed, not fullPhone. Success
        // tracks the login, marks the walkthrough and logs in with the returned credentials;
        // failure is posted to the main looper.
        this.userService.register(this.country.getId(), this.view.getPhoneNumber(), this.view.getPassword(), new ResultCallback() {
            @Override // app.callback.ResultCallback
            public void onSuccess(Object obj) {
                OwnUser ownUser = (OwnUser) obj;
                SigninPresenter.this.settings.trackLogin();
                SigninPresenter.this.sessionStore.markWalkthroughAfterLogin();
                SigninPresenter.this.authService.login(ownUser.getUsername(), ownUser.getPassword(), new SessionCallback(SigninPresenter.this));
            }

            @Override // app.callback.ResultCallback
            public void onFailure(Throwable th) {
                SigninPresenter.postError(SigninPresenter.this, th);
            }
        });
    }
}
