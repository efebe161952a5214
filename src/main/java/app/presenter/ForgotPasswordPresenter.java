/*
 * Drives a phone-based password reset in which the step field chooses what onSubmitClicked does.
 * Step 0 signs in to Firebase with the SMS code, step 1 signs in through a SignInTask, step 2
 * changes the password through a ChangePasswordWithTokenTask, and step 3 registers the push token
 * and asks for a location check. Slow work runs on new threads or in Firebase task listeners, and
 * the callback classes get the presenter to update the view. onResendClicked asks for the code by
 * phone call and caps how many times it can be asked. showPasswordStep moves the screen to step 2.
 */
package app.presenter;

import android.app.Activity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obvovo.R;
import com.obvovo.data.entity.Country;

import java.util.concurrent.TimeUnit;

import app.core.UserSettings;
import app.core2.PhoneNumberFormatter;
import app.di.AppComponent;
import app.dialog.WaveAlertDialog;
import app.dialog.CountdownDialog;
import app.ui.SupportContactListener;
import app.ui.CountryPickListener;
import app.ui.ForgotPasswordFragment;
import app.navigator.CountryCodeNavigator;
import app.usecase.AccountPasswordService;
import app.usecase.AccountRegistrar;
import app.usecase.SessionHolder2;
import app.usecase.ChangePasswordWithTokenTask;
import app.usecase.SignInHandler;
import app.usecase.LoginUseCase;
import app.usecase.PushTokenSender;
import app.usecase.SessionAdapter;
import app.usecase.SignInTask;
import app.usecase.SetCredentialsTask;

public class ForgotPasswordPresenter extends BasePresenter<ForgotPasswordFragment, CountryCodeNavigator> {
    public Country country;
    public String phoneNumber;
    public String fullPhoneNumber;
    /**
     * Passed as the callbacks argument to each verifyPhoneNumber call in sendVerificationSms.
     */
    public PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks;
    @Nullable
    public String verificationId;
    @Nullable
    public PhoneAuthProvider.ForceResendingToken resendToken;
    public FirebaseAuth.AuthStateListener authListener;
    /**
     * Picks the branch in onSubmitClicked. Values 0 to 3 have a branch and any other value makes
     * submit do nothing. showPasswordStep sets it to 2.
     */
    public int step = 0;
    /**
     * Number of call-code requests made so far. onResendClicked lets it rise to 3 and then refuses
     * further calls.
     */
    public int resendCount = 0;
    public LoginUseCase loginUseCase;
    public final PushTokenSender pushTokenSender;
    public UserSettings userSettings;
    public AccountPasswordService accountPasswordService;
    public AccountRegistrar accountRegistrar;
    public PhoneNumberFormatter phoneHelper;
    public PhoneAuthProvider phoneAuthProvider;
    public SessionAdapter sessionAdapter;
    public SessionHolder2 callCodeService;
    public SignInHandler callbackHolder;

    public ForgotPasswordPresenter(ForgotPasswordFragment view, CountryCodeNavigator model, LoginUseCase loginUseCase, PushTokenSender pushTokenSender, UserSettings userSettings, AccountPasswordService accountPasswordService, AccountRegistrar accountRegistrar, PhoneNumberFormatter phoneHelper, SessionAdapter sessionAdapter, SessionHolder2 callCodeService, SignInHandler callbackHolder) {
        super(view, model);
        this.loginUseCase = loginUseCase;
        this.pushTokenSender = pushTokenSender;
        this.userSettings = userSettings;
        this.accountPasswordService = accountPasswordService;
        this.accountRegistrar = accountRegistrar;
        this.phoneHelper = phoneHelper;
        // Sets Firebase Auth's language code to the app's locale, so verification messages come in
        // the user's language.
        FirebaseAuth.getInstance().useAppLanguage();
        this.phoneAuthProvider = PhoneAuthProvider.getInstance();
        this.sessionAdapter = sessionAdapter;
        this.callCodeService = callCodeService;
        this.callbackHolder = callbackHolder;
    }

    /**
     * Moves the screen to the password page. It dismisses any open countdown dialog and focuses
     * the password input. It re-runs validateInput so Next reflects any text already typed.
     * Setting step to 2 at the end makes the next submit change the password.
     */
    public static void showPasswordStep(ForgotPasswordPresenter presenter) {
        AppCompatDialog dialog = presenter.view.countdownDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        presenter.view.showBackArrow();
        presenter.view.showNextStep();
        presenter.view.passwordTitle.setText(presenter.getString(R.string.forgot_password_screen_whats_your_password));
        presenter.view.passwordInput.requestFocus();
        // INVISIBLE hides the sub-action but keeps its space in the layout.
        presenter.view.forgotSubaction.setVisibility(View.INVISIBLE);
        presenter.validateInput();
        presenter.step = 2;
    }

    /**
     * Each press asks for a new call code, up to three times. On a worked run, the first press
     * moves resendCount from 0 to 1 and opens the countdown dialog. The second press moves it from
     * 1 to 2 and the third from 2 to 3, and both restart the countdown. A fourth press finds 3 and
     * only shows the no-more-calls dialog, without requesting a code.
     */
    public void onResendClicked() {
        int count = this.resendCount;
        if (count == 0) {
            count++;
            this.resendCount = count;
            hideKeyboard();
            ForgotPasswordFragment fragment = this.view;
            String title = getString(R.string.forgot_password_screen_calling_title);
            String buttonText = getString(R.string.logout_dialog_negative_button);
            FragmentActivity activity = fragment.getActivity();
            // The dialog cannot be cancelled. It is stored on the fragment so later presses and
            // showPasswordStep can reach it.
            CountdownDialog dialog = new CountdownDialog(activity, null);
            dialog.title = title;
            dialog.negativeText = buttonText;
            dialog.setCancelable(false);
            dialog.listener = new CountryPickListener(fragment);
            dialog.show();
            fragment.countdownDialog = dialog;
            requestCallCode();
        } else if (count < 3) {
            count++;
            this.resendCount = count;
            CountdownDialog dialog = this.view.countdownDialog;
            if (dialog != null) {
                // Restarts the countdown on the dialog that is already open, by resetting
                // secondsLeft and ticking at once. This path does nothing to the dialog if it was
                // closed.
                dialog.secondsLeft = 31;
                dialog.tick();
            }
            requestCallCode();
        } else {
            // No more call attempts left
            hideKeyboard();
            ForgotPasswordFragment fragment = this.view;
            String title = getString(R.string.forgot_password_screen_no_more_call_title);
            String body = getString(R.string.forgot_password_screen_no_more_call_body);
            String positiveText = getString(R.string.profile_option_contact_us);
            String negativeText = getString(R.string.signin_screen_go_to_register);
            FragmentActivity activity = fragment.getActivity();
            WaveAlertDialog dialog = new WaveAlertDialog(activity, null);
            dialog.title = title;
            dialog.body = body;
            dialog.positiveText = positiveText;
            dialog.negativeText = negativeText;
            dialog.setCancelable(false);
            dialog.listener = new SupportContactListener(fragment);
            dialog.show();
        }
    }

    /**
     * Sets the positive-SMS description and then starts Firebase phone verification of
     * fullPhoneNumber with a 60-second timeout. It re-fetches the provider if the field was
     * cleared. A stored resendToken forces a resend rather than a fresh session.
     */
    public final void sendVerificationSms(Activity activity) {
        this.view.descriptionView.setText(getString(R.string.forgot_password_screen_description_positive_sms));
        if (this.phoneAuthProvider == null) {
            this.phoneAuthProvider = PhoneAuthProvider.getInstance();
        }
        PhoneAuthProvider.ForceResendingToken forceResendingToken = this.resendToken;
        if (forceResendingToken != null) {
            this.phoneAuthProvider.verifyPhoneNumber(this.fullPhoneNumber, 60L, TimeUnit.SECONDS, activity, this.callbacks, forceResendingToken);
        } else {
            this.phoneAuthProvider.verifyPhoneNumber(this.fullPhoneNumber, 60L, TimeUnit.SECONDS, activity, this.callbacks);
        }
    }

    public void validateInput() {
        // Next is enabled only while the password field holds at least one character. Whitespace
        // counts as a character here.
        this.view.nextButton.setEnabled(this.view.getPassword().length() > 0);
    }

    public void hideKeyboard() {
        this.model.hideKeyboard();
    }

    /**
     * Runs the action for the current step. Steps 1 and 2 return right after starting their
     * threads, so results arrive later through their callbacks.
     */
    public void onSubmitClicked() {
        switch (this.step) {
            case 0: {
                String id = this.verificationId;
                String code = this.view.getCode();
                this.view.showProgress();
                // Null id or code become empty strings before getCredential is called. Any
                // exception from building the credential or starting sign-in is caught below,
                // logged with the id, and turned into the negative description.
                String safeId = id != null ? id : "";
                String safeCode = code != null ? code : "";
                try {
                    PhoneAuthCredential credential = PhoneAuthProvider.getCredential(safeId, safeCode);
                    // The sign-in outcome is handled by AuthCompleteListener, not here.
                    FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(new AuthCompleteListener(this));
                    return;
                } catch (Exception e) {
                    this.settings.logError("ForgotPasswordPresenter", "Verification of '" + id + "' failed", e);
                    this.view.hideProgress();
                    this.view.descriptionView.setText(getString(R.string.forgot_password_screen_description_negative));
                    return;
                }
            }
            case 1:
                this.view.showProgress();
                SignInHandler callbackHolder = this.callbackHolder;
                // The country must already be set, or this line throws a NullPointerException. Its
                // numeric calling code is sent as a string.
                String countryCode = String.valueOf(this.country.getCountryCode());
                String phone = this.phoneNumber;
                String code = this.view.getCode();
                ForgotPasswordCallback callback = new ForgotPasswordCallback(this);
                // The sign-in runs off the main thread, and ForgotPasswordCallback receives its
                // result.
                new Thread(new SignInTask(callbackHolder, callback, countryCode, phone, code)).start();
                return;
            case 2:
                // Hides the keyboard before the progress view appears.
                hideKeyboard();
                this.view.showProgress();
                AccountPasswordService accountPasswordService = this.accountPasswordService;
                String number = this.fullPhoneNumber;
                String password = this.view.getPassword();
                OwnUserCallback submitCallback = new OwnUserCallback(this);
                // The password change is sent with fullPhoneNumber on a new thread, and
                // OwnUserCallback receives the result.
                new Thread(new ChangePasswordWithTokenTask(accountPasswordService, password, number, submitCallback)).start();
                return;
            case 3:
                // The push token is registered before the location check is requested.
                registerPushToken();
                this.model.requestLocationCheck();
                return;
            default:
                return;
        }
    }

    /**
     * Starts SetCredentialsTask with callCodeService, the country code and phoneNumber on a new
     * thread; country must be set.
     */
    public final void requestCallCode() {
        SessionHolder2 callCodeService = this.callCodeService;
        String countryCode = String.valueOf(this.country.getCountryCode());
        String num = this.phoneNumber;
        new Thread(new SetCredentialsTask(callCodeService, countryCode, num)).start();
    }

    /**
     * Makes sure an anonymous Firebase session exists through SigninPresenter, then requests the
     * Firebase Messaging token. PushTokenListener handles completion, with AvatarLoader as its
     * function and the presenter's settings.
     */
    public final void registerPushToken() {
        SigninPresenter.ensureAnonymousSignIn(this.settings);
        AvatarLoader callback = new AvatarLoader(this);
        // The cast needs AvatarLoader to implement the Kotlin Function1 interface, or a
        // ClassCastException is thrown at runtime.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new PushTokenListener((kotlin.jvm.functions.Function1) callback, this.settings));
    }
}
