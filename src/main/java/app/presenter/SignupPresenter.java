/*
 * Runs a multi-page sign-up in which step chooses what onNextClicked does. Page 0 leads to the
 * phone page. Page 1 builds the number and checks its registration status. Page 2 registers the
 * account, or sets a password in the Instagram flow. Page 3 leads to permissions, and page 4
 * registers the push token and requests location permission. The show* methods set step and take
 * page labels from stepTitles. Instagram login goes through a dialog, a token task and a fetch
 * task. Results from background threads come back to the main looper through the posted Runnables
 * and callback classes.
 */
package app.presenter;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.obvovo.R;
import com.obvovo.data.entity.Country;
import com.obvovo.data.entity.User;
import com.obvovo.navigator.SignupNavigatorImpl;

import app.ui.SignUpFragment;
import app.navigator.CountryCodeNavigator;
import app.core2.PhoneNumberFormatter;
import app.core2.BitmapLoader;
import app.core.UserSettings;
import app.callback.ResultCallback;
import app.di.AppComponent;
import app.dialog.InstagramLoginDialog;
import app.usecase.AccountRegistrar;
import app.usecase.InstagramFetchTask;
import app.usecase.InstagramTokenTask;
import app.usecase.RegisterStatusTask;
import app.usecase.UpdatePhotoTask;
import app.usecase.UserSession;
import app.usecase.LoginUseCase;
import app.usecase.UseCaseBundle;
import app.usecase.PushTokenSender;
import app.core2.FacebookHelper;
import app.usecase.SignInServiceHolder;
import app.usecase.SocialInfoService;
import app.usecase.AccountPasswordService;
import app.usecase.SessionAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SignupPresenter extends BasePresenter<SignUpFragment, CountryCodeNavigator> {
    /**
     * Chooses the analytics event logged after a successful avatar upload: 0 take picture, 1
     * library, 2 Facebook photo, 3 INSTAGRAM_PHOTO. Any other value logs nothing.
     */
    public int actionType;
    public AccountPasswordService accountPasswordService;
    public AccountRegistrar accountRegistrar;
    public Bitmap avatar;
    public BitmapLoader bitmapLoader;
    public Country country;
    public FacebookHelper facebookHelper;
    /**
     * Set to true when fetchInstagramInfo starts a fetch with a stored token.
     */
    public boolean instagramRequested;
    public LoginUseCase loginUseCase;
    public PhoneNumberFormatter phoneFormatter;
    public final PushTokenSender pushTokenSender;
    public SessionAdapter sessionAdapter;
    public SignInServiceHolder signInServiceHolder;
    public UserSession userSession;
    public UserSettings userSettings;
    public UseCaseBundle useCases;
    public SocialInfoService socialInfoService;
    /**
     * In step 2, true sends the password through changePassword instead of registering through
     * registerInternal.
     */
    public boolean useInstagramFlow;
    public int step = 0;
    /**
     * Indexed at 1, 3 and 4 by the show* methods, so it needs at least five entries before they
     * run, or get throws IndexOutOfBoundsException.
     */
    public ArrayList<String> stepTitles = new ArrayList<>();
    /**
     * Holds the sanitized full phone number built in step 1. It is reused as the account key for
     * changePassword in the step 2 Instagram flow.
     */
    public String verificationId;

    public SignupPresenter(SignUpFragment view, CountryCodeNavigator model, PhoneNumberFormatter phoneFormatter, AccountRegistrar accountRegistrar, UserSession userSession, LoginUseCase loginUseCase, BitmapLoader bitmapLoader, UseCaseBundle useCases, final PushTokenSender pushTokenSender, UserSettings userSettings, FacebookHelper facebookHelper, SignInServiceHolder signInServiceHolder, SocialInfoService socialInfoService, AccountPasswordService accountPasswordService, SessionAdapter sessionAdapter) {
        super(view, model);
        this.phoneFormatter = phoneFormatter;
        this.accountRegistrar = accountRegistrar;
        this.userSession = userSession;
        this.loginUseCase = loginUseCase;
        this.bitmapLoader = bitmapLoader;
        this.useCases = useCases;
        this.pushTokenSender = pushTokenSender;
        this.userSettings = userSettings;
        this.facebookHelper = facebookHelper;
        this.signInServiceHolder = signInServiceHolder;
        this.socialInfoService = socialInfoService;
        this.accountPasswordService = accountPasswordService;
        this.sessionAdapter = sessionAdapter;
    }

    /**
     * Posts InstagramLoginErrorRunnable so it runs on the main thread, whichever thread the caller
     * is on.
     */
    public static void postMainLooperSignup(SignupPresenter presenter) {
        new Handler(presenter.getContext().getMainLooper()).post(new InstagramLoginErrorRunnable(presenter));
    }

    /**
     * Posts SignUpErrorTask with the error so it runs on the main thread.
     */
    public static void postMainLooperError(SignupPresenter presenter, Throwable error) {
        new Handler(presenter.getContext().getMainLooper()).post(new SignUpErrorTask(presenter, error));
    }

    /**
     * Without a stored Instagram token, it opens a login dialog whose onLogin exchanges the
     * returned code for a token on a new thread. With a token, it marks instagramRequested, shows
     * progress and starts the info fetch directly.
     */
    public void fetchInstagramInfo() {
        if (TextUtils.isEmpty(this.signInServiceHolder.service.getInstagramAccessToken())) {
            InstagramLoginDialog.Listener callback = new InstagramLoginDialog.Listener() {
                @Override
                public void onLogin(String code) {
                    // The code is exchanged for the token first; InstagramInfoCallback then starts
                    // the fetch, which reads the stored token.
                    InstagramInfoCallback tokenCallback = new InstagramInfoCallback(SignupPresenter.this);
                    SignInServiceHolder signInServiceHolder = SignupPresenter.this.signInServiceHolder;
                    InstagramTokenTask tokenTask = new InstagramTokenTask(signInServiceHolder, code, getString(R.string.instagram_client_id),
                            getString(R.string.instagram_client_secret), "https://callback.example/instagram/callback", tokenCallback);
                    new Thread(tokenTask).start();
                }

                @Override
                public void onDismiss() {
                }
            };
            // The authorize URL asks for an authorization code with basic scope. The same redirect
            // URI is sent again with the code in onLogin, which the OAuth code exchange requires
            // to match.
            StringBuilder url = new StringBuilder("https://api.instagram.com/oauth/authorize/?client_id=");
            url.append(getString(R.string.instagram_client_id));
            url.append("&redirect_uri=");
            url.append("https://callback.example/instagram/callback");
            url.append("&response_type=code&display=touch&scope=basic");
            // The model has to be a SignupNavigatorImpl, or this cast throws a ClassCastException.
            FragmentActivity activity = (SignupNavigatorImpl) model;
            new InstagramLoginDialog(activity, url.toString(), callback, activity.getSupportFragmentManager()).show();
            return;
        }
        this.instagramRequested = true;
        view.showProgress();
        SignInServiceHolder signInServiceHolder = this.signInServiceHolder;
        InstagramLoginCallback instagramLoginCallback = new InstagramLoginCallback(this);
        InstagramFetchTask fetchTask = new InstagramFetchTask(signInServiceHolder, instagramLoginCallback);
        new Thread(fetchTask).start();
    }

    public void validateName() {
        // The name is trimmed first, so input made only of spaces leaves Next disabled.
        this.view.nextButton.setEnabled(this.view.getName().trim().length() > 0);
    }

    /**
     * The number counts as valid if parsePhoneNumber with the country id returns without a
     * NumberFormatException. Any other exception propagates, and country must be set.
     */
    public void validatePhone() {
        boolean isValid = false;
        try {
            this.phoneFormatter.parsePhoneNumber(this.view.getPhoneNumber(), this.country.getId());
            isValid = true;
        } catch (NumberFormatException e) {
        }
        this.view.nextButton.setEnabled(isValid);
    }

    /**
     * Despite its name, this checks the password field: Next is enabled only when it is non-empty.
     */
    public void validateCode() {
        boolean enableNext;
        if (this.view.getPassword().length() > 0) {
            enableNext = true;
        } else {
            enableNext = false;
        }
        this.view.nextButton.setEnabled(enableNext);
    }

    public void hideKeyboard() {
        this.model.hideKeyboard();
    }

    public void onNextClicked() {
        switch (this.step) {
            case 0:
                showPhoneStep(false);
                return;
            case 1:
                this.view.showProgress();
                // For example, country code 1 and input "555 123 4567" give "+15551234567" before
                // sanitize runs.
                StringBuilder phone = new StringBuilder("+");
                phone.append(this.country.getCountryCode());
                phone.append(this.view.getPhoneNumber().replaceAll(" ", ""));
                // The sanitized number is stored before the task starts, because step 2 reads it
                // again. BooleanCallback receives the registration status.
                this.verificationId = this.phoneFormatter.sanitize(phone.toString());
                BooleanCallback callback = new BooleanCallback(this);
                RegisterStatusTask task = new RegisterStatusTask(this.accountRegistrar, this.verificationId, callback);
                new Thread(task).start();
                // Tracked as soon as the thread starts, before its result is known.
                this.settings.track("PHONE_SUBMITTED");
                return;
            case 2:
                hideKeyboard();
                this.view.showProgress();
                if (!this.useInstagramFlow) {
                    // The country code is saved to userSettings before registerInternal runs.
                    // registerInternal gets the raw phone input, with its spaces, along with the
                    // country id.
                    this.userSettings.setCountryCode(this.country.getCountryCode());
                    this.accountRegistrar.registerInternal(this.country.getId(), this.view.getPhoneNumber(), this.view.getPassword(), new UserLoginCallback(this), true);
                    return;
                }
                // The Instagram flow sets a password on the account keyed by verificationId, with
                // OwnUserCallback3 receiving the result.
                OwnUserCallback3 passwordCallback = new OwnUserCallback3(this);
                this.accountPasswordService.changePassword(this.verificationId, this.view.getPassword(), passwordCallback);
                return;
            case 3:
                showPermissionStep(false);
                return;
            case 4:
                registerPushToken();
                this.model.requestLocationPermission();
                return;
            case 5:
                this.model.openWebPage("android.permission.READ_CONTACTS");
                return;
            default:
                return;
        }
    }

    /**
     * Shows page 3. true means arriving backwards: previous-step transition, sign-up title and
     * Next label. false hides the keyboard and moves forward. The back arrow is hidden in both
     * cases.
     */
    public final void showSignupStep(boolean enableBackArrow) {
        this.view.hideBackArrow();
        if (enableBackArrow) {
            this.view.showPreviousStep();
            this.view.setTitle(R.string.sign_up);
            this.view.nextButton.setText(getString(R.string.btn_next));
        } else {
            hideKeyboard();
            this.view.showNextStep();
        }
        this.view.setPageNumber(this.stepTitles.get(3));
        this.step = 3;
    }

    /**
     * Going forward on API 23 or higher shows the permissions page as step 4. Below 23 there are
     * no runtime permissions, so it skips the page and goes straight to push registration and the
     * location check, leaving step unchanged. Going backwards only returns to page 4.
     */
    public final void showPermissionStep(boolean enableBackArrow) {
        if (!enableBackArrow) {
            if (Build.VERSION.SDK_INT >= 23) {
                this.view.showBackArrow();
                this.view.showNextStep();
                this.view.nextButton.setText(getString(R.string.btn_ask_me));
                this.view.setTitle(R.string.permissions);
                this.view.setPageNumber(this.stepTitles.get(4));
                this.step = 4;
                return;
            }
            registerPushToken();
            this.model.requestLocationCheck();
            return;
        }
        this.view.showPreviousStep();
        this.view.setPageNumber(this.stepTitles.get(4));
        this.step = 4;
    }

    /**
     * Shows page 1. goingBack picks the previous-step or next-step transition.
     */
    public final void showPhoneStep(boolean goingBack) {
        this.view.showBackArrow();
        if (goingBack) {
            this.view.showPreviousStep();
        } else {
            this.view.showNextStep();
        }
        // The page title includes the name entered on page 0.
        this.view.numberTitle.setText(getFormattedString(R.string.signup_screen_whats_your_phone, this.view.getName()));
        this.view.phoneInput.requestFocus();
        this.view.setPageNumber(this.stepTitles.get(1));
        // Re-validates so Next matches whatever number is already in the field.
        validatePhone();
        this.step = 1;
    }

    /**
     * A null country, or one with a null name, falls back to the US with calling code 1. The name
     * and "+code" views are then refreshed, for example "+44" for code 44, and the number is
     * re-checked against the new country.
     */
    public void setCountry(Country country) {
        if (country != null && country.getName() != null) {
            this.country = country;
        } else {
            this.country = new Country("US", 1, "United States");
        }
        SignUpFragment fragment = this.view;
        String name = this.country.getName();
        int countryCode = this.country.getCountryCode();
        fragment.countryNameView.setText(name);
        fragment.phoneCodeView.setText("+" + countryCode);
        validatePhone();
    }

    /**
     * Makes sure an anonymous Firebase session exists, then requests the Firebase Messaging token.
     * PushTokenListener hands it to AvatarLoader, which must implement Function1 or the cast
     * throws.
     */
    public final void registerPushToken() {
        SigninPresenter.ensureAnonymousSignIn(this.settings);
        AvatarLoader callback = new AvatarLoader(this);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new PushTokenListener((kotlin.jvm.functions.Function1) callback, this.settings));
    }

    /**
     * Shows loading and disables Next while the bitmap is encoded and uploaded through
     * UpdatePhotoTask on a new thread.
     */
    public final void uploadAvatar(Bitmap avatar) {
        this.view.loadingView.setVisibility(View.VISIBLE);
        this.view.nextButton.setEnabled(false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        avatar.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] photoArray = stream.toByteArray();
        UserSession userSession = this.userSession;
        ResultCallback<User> callback = new ResultCallback<User>() {
            // Logs the event matching actionType, then posts ShowTitleTask to the main looper for
            // the view work.
            @Override
            public void onSuccess(User data) {
                int i = SignupPresenter.this.actionType;
                if (i == 0) {
                    SignupPresenter.this.settings.logTakePicture();
                } else if (i == 1) {
                    SignupPresenter.this.settings.logChooseFromLibrary();
                } else if (i == 2) {
                    SignupPresenter.this.settings.logFacebookPhoto();
                } else if (i == 3) {
                    SignupPresenter.this.settings.track("INSTAGRAM_PHOTO");
                }
                new Handler(SignupPresenter.this.getContext().getMainLooper()).post(new ShowTitleTask(SignupPresenter.this));
            }

            @Override
            public void onFailure(Throwable error) {
                // Failures go to ConnectionErrorHandler on the main looper.
                new Handler(SignupPresenter.this.getContext().getMainLooper()).post(new ConnectionErrorHandler(SignupPresenter.this, error));
            }
        };
        new Thread(new UpdatePhotoTask(userSession, photoArray, callback)).start();
    }
}
