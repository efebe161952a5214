/*
 * Drives the reset-password screen as a thin view over ForgotPasswordPresenter: it looks up the
 * code and password fields, forwards typing, Enter and button taps to the presenter, and advances
 * a ViewAnimator when asked. The presenter holds the flow state (verification id, resend token,
 * step, resend count, country and both phone numbers), which onSaveInstanceState writes to the
 * bundle and onCreate reads back. Each time the view is created, onViewCreated loads the country
 * and phone numbers from the fragment arguments. It then either signs out a current Firebase user
 * and waits on an auth listener, or sends the verification SMS at once.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.di.AppComponent;
import app.dialog.CountdownDialog;
import app.dialog.WaveAlertDialog;
import app.navigator.CountryCodeNavigator;
import app.presenter.BasePresenter;
import app.presenter.ForgotPasswordAuthListener;
import app.presenter.ForgotPasswordPresenter;
import app.presenter.PhoneVerificationCallbacks;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.obvovo.R;
import com.obvovo.data.entity.Country;

public class ForgotPasswordFragment extends BaseViewFragment {
    public Button nextButton;
    public ViewAnimator stepAnimator;
    @NonNull
    public EditText codeInput;
    public EditText passwordInput;
    public TextView forgotSubaction;
    public TextView passwordTitle;
    public TextView descriptionView;
    public View.OnKeyListener enterKeyListener;
    public CountdownDialog countdownDialog;

    @Override
    public String getTitle() {
        return getString(R.string.forgot_password_screen_title);
    }

    @Override
    public String getViewName() {
        return "ForgotPasswordView";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_forgot_password;
    }

    @Override
    public BasePresenter createPresenter() {
        // The host activity must implement CountryCodeNavigator or the cast throws
        // ClassCastException; getActivity is non-null here because BaseViewFragment calls this
        // from onCreate.
        AppComponent ac = AppComponent.getInstance2();
        CountryCodeNavigator navigator = (CountryCodeNavigator) getActivity();
        return new ForgotPasswordPresenter(this, navigator, ac.createMessageRouter(), ac.createSyncContext(),
                ac.getUserSession(), ac.createSubscriptionStore(), ac.createMirrorSync(), ac.createPhoneFormatter(),
                ac.createCountStore(), ac.createAvatarLoader(), ac.createStateMachine());
    }

    @Override
    public void initViews(View view) {
        nextButton = (Button) view.findViewById(R.id.btnNext);
        stepAnimator = (ViewAnimator) view.findViewById(R.id.vaContainer);
        codeInput = (EditText) view.findViewById(R.id.etPasswordCode);
        passwordInput = (EditText) view.findViewById(R.id.etPassword);
        forgotSubaction = (TextView) view.findViewById(R.id.tvForgotPasswordSubaction);
        passwordTitle = (TextView) view.findViewById(R.id.tvPasswordTitle);
        descriptionView = (TextView) view.findViewById(R.id.tvForgotPasswordDescription);
        // Only ACTION_DOWN counts, so one Enter press submits once rather than on both down and
        // up, and a disabled Next button blocks Enter just as it blocks a tap; true is returned
        // only then, consuming the key.
        enterKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                /**
                 * Performs the same action as the "Next" button if the Enter key is pressed
                 *
                 * @param keyCode The code of the key that was pressed
                 * @param event The full event info
                 */
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && nextButton.isEnabled()) {
                    ((ForgotPasswordPresenter)presenter).onSubmitClicked();
                    return true;
                }
                return false;
            }
        };

    }

    @NonNull
    public String getCode() {
        // Returns the raw text with no trimming, so a code made only of spaces still counts as
        // non-empty in the watcher below.
        return codeInput.getText().toString();
    }

    /**
     * Sets all the listeners and tap actions
     */
    @Override
    public void setListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ForgotPasswordPresenter)presenter).onSubmitClicked();
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ForgotPasswordPresenter forgotPresenter = (ForgotPasswordPresenter) presenter;
                // Next is enabled exactly when the code field has at least one character; the
                // check reads the code and button through the presenter's view field rather than
                // this fragment's own fields.
                boolean hasCode = forgotPresenter.view.getCode().length() > 0;
                forgotPresenter.view.nextButton.setEnabled(hasCode);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The Enter handler goes on the code field only, so Enter in the password field does not
        // submit; that field instead calls validateInput on every change.
        codeInput.setOnKeyListener(enterKeyListener);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((ForgotPasswordPresenter) presenter).validateInput();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        forgotSubaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordPresenter forgotPresenter = (ForgotPasswordPresenter) presenter;
                // The keyboard is hidden before the dialog opens; SwitchToCallListener handles the
                // answer, where the negative action switches the flow to a call and the positive
                // one does nothing.
                forgotPresenter.hideKeyboard();
                ForgotPasswordFragment view = forgotPresenter.view;
                String title = forgotPresenter.getString(R.string.forgot_password_screen_call_dialog_title);
                String positiveText = forgotPresenter.getString(R.string.btn_yes_please);
                String negativeText = forgotPresenter.getString(R.string.btn_no);
                FragmentActivity activity = view.getActivity();
                WaveAlertDialog dialog = new WaveAlertDialog(activity, null);
                dialog.title = title;
                dialog.positiveText = positiveText;
                dialog.negativeText = negativeText;
                dialog.listener = new SwitchToCallListener(view);
                dialog.show();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate creates the presenter, so the casts below are valid only after it.
        super.onCreate(savedInstanceState);
        backArrowHidden = false;
        // A non-null bundle means the fragment is being recreated from saved state; each key read
        // here must match one written in onSaveInstanceState, and a missing key yields null or 0.
        if (savedInstanceState != null) {
            ForgotPasswordPresenter forgotPresenter = (ForgotPasswordPresenter) presenter;
            forgotPresenter.verificationId = savedInstanceState.getString("bundle_verification_id");
            forgotPresenter.resendToken =
                    (PhoneAuthProvider.ForceResendingToken) savedInstanceState.getParcelable("bundle_resend");
            forgotPresenter.step = savedInstanceState.getInt("bundle_step");
            forgotPresenter.resendCount = savedInstanceState.getInt("bundle_call_count");
            forgotPresenter.country = (Country) savedInstanceState.getSerializable("bundle_country");
            forgotPresenter.phoneNumber = savedInstanceState.getString("bundle_raw_phone");
            forgotPresenter.fullPhoneNumber = savedInstanceState.getString("bundle_msisdn");
            forgotPresenter.logger.debug("ForgotPasswordPresenter", "Restored verification id and resend token");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the presenter's flow state so a recreated fragment resumes the same verification,
        // storing the resend token as a Parcelable and the country as a Serializable.
        ForgotPasswordPresenter forgotPresenter = (ForgotPasswordPresenter) presenter;
        forgotPresenter.logger.debug("ForgotPasswordPresenter", "Saving verification id and resend token");
        outState.putString("bundle_verification_id", forgotPresenter.verificationId);
        outState.putParcelable("bundle_resend", forgotPresenter.resendToken);
        outState.putInt("bundle_step", forgotPresenter.step);
        outState.putInt("bundle_call_count", forgotPresenter.resendCount);
        outState.putSerializable("bundle_country", forgotPresenter.country);
        outState.putString("bundle_raw_phone", forgotPresenter.phoneNumber);
        outState.putString("bundle_msisdn", forgotPresenter.fullPhoneNumber);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ForgotPasswordPresenter forgotPresenter = (ForgotPasswordPresenter) presenter;
        // getArguments must be set and carry these keys; their values overwrite the country and
        // phone numbers restored in onCreate every time the view is created.
        Country country = (Country) getArguments().getSerializable("default_country");
        String rawPhoneNumber = getArguments().getString("raw_phone_number");
        String msisdn = getArguments().getString("msisdn");
        forgotPresenter.country = country;
        forgotPresenter.phoneNumber = rawPhoneNumber;
        forgotPresenter.fullPhoneNumber = msisdn;
        FragmentActivity activity = getActivity();
        forgotPresenter.view.codeInput.requestFocus();
        // Callbacks and the auth listener are created only when missing and then reused, so
        // repeated view creation keeps the same objects on the presenter.
        if (forgotPresenter.callbacks == null) {
            forgotPresenter.callbacks = new PhoneVerificationCallbacks(forgotPresenter);
        }
        // A signed-in user is signed out first; the listener continues once that happens
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            if (forgotPresenter.authListener == null) {
                forgotPresenter.authListener = new ForgotPasswordAuthListener(forgotPresenter, activity);
            }
            FirebaseAuth.getInstance().addAuthStateListener(forgotPresenter.authListener);
            FirebaseAuth.getInstance().signOut();
        } else {
            // With no signed-in user there is no sign-out to wait for, so the SMS is requested
            // directly with the host activity.
            forgotPresenter.sendVerificationSms(activity);
        }
        ((ForgotPasswordPresenter)presenter).hideKeyboard();
        // A main-looper handler runs DeferredPresenterCall 1000 ms after view creation, once the
        // keyboard has been hidden.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new DeferredPresenterCall(this), 1000);
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public void showNextStep() {
        // Loading the animations needs a Context, so they are set only while attached; showNext
        // still runs without them, advancing the step without a slide.
        if (getContext() != null) {
            stepAnimator.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
            stepAnimator.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
        }
        stepAnimator.showNext();
    }

}
