/*
 * Drives a password-reset flow on one screen whose steps sit in a ViewAnimator and are stepped
 * forward and back by the presenter. The factory stores the default country, raw phone and msisdn,
 * which onViewCreated passes to the presenter together with the activity. The presenter is told
 * the view is ready at once and starts verification one second later. Edits in the code and
 * password fields, the next button, the Enter key and the subaction link are all forwarded to the
 * presenter, which updates texts, focus, button state and dialogs through the public setters.
 * Error dialogs are kept so they can be hidden or dismissed later.
 */
package com.obvovo.view;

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

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.components.AlertDialogBuilder;
import com.obvovo.components.AlertDialogBuilder2;
import com.obvovo.data.entity.Country;
import com.obvovo.navigator.ForgotPasswordNavigator;
import com.obvovo.presenter.ForgotPasswordPresenter;

public class ForgotPasswordViewImpl extends BaseViewImpl<ForgotPasswordPresenter> implements MvpView {

    private ViewAnimator viewFlipper;
    private Button nextButton;
    private EditText passwordCodeInput;
    private EditText passwordInput;
    private TextView subactionText;
    private TextView titleText;
    private TextView descriptionText;
    /**
     * Holds the most recent error dialog from showErrorDialog; stays null until one is shown, so
     * the dismiss methods do nothing before that.
     */
    private AlertDialogBuilder2 progressDialog;
    /**
     * Shared Enter-key handler for the code field; it is created in bindViews and attached in
     * setupListeners, so it must exist before listeners are set up.
     */
    private View.OnKeyListener keyListener;

    @Override
    public String getViewName() {
        return "ForgotPasswordView";
    }

    public static ForgotPasswordViewImpl newInstance(Country defaultCountry, String rawPhone, String phone) {
        ForgotPasswordViewImpl instance = new ForgotPasswordViewImpl();
        Bundle bundle = new Bundle();
        bundle.putSerializable("default_country", defaultCountry);
        bundle.putString("raw_phone_number", rawPhone);
        bundle.putString("msisdn", phone);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_forgot_password;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.forgot_password_screen_title);
    }

    @Override
    protected void bindViews(View view) {
        nextButton = view.findViewById(R.id.btnNext);
        viewFlipper = view.findViewById(R.id.vaContainer);
        passwordCodeInput = view.findViewById(R.id.etPasswordCode);
        passwordInput = view.findViewById(R.id.etPassword);
        subactionText = view.findViewById(R.id.tvForgotPasswordSubaction);
        titleText = view.findViewById(R.id.tvPasswordTitle);
        descriptionText = view.findViewById(R.id.tvForgotPasswordDescription);
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down half of an Enter press counts, so one press triggers one step
                // instead of two.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // While next is disabled the event is not consumed and returns false, so the
                    // field handles Enter itself and the presenter is not called.
                    if (nextButton.isEnabled()) {
                        presenter.onNextClicked();
                        return true;
                    }
                }
                return false;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the base-class skipDefaultSetup flag to false for this screen.
        skipDefaultSetup = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must have been set by newInstance; the presenter needs them before the
        // delayed verification starts.
        presenter.init((Country) getArguments().getSerializable("default_country"), getArguments().getString("raw_phone_number"), getArguments().getString("msisdn"));
        presenter.setActivity(getActivity());
        showSuccessDelayed();
    }

    @Override
    protected void setupListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onNextClicked();
            }
        });

        // Every change to the code notifies the presenter, which is where the next button's
        // enabled state is decided through setNextEnabled.
        passwordCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                presenter.onCodeChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        passwordCodeInput.setOnKeyListener(keyListener);


        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                presenter.onPasswordChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        subactionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSubactionClicked();
            }
        });
    }

    @Override
    protected ForgotPasswordPresenter createPresenter() {
        return AppComponent.getInstance().createForgotPasswordPresenter(this, (ForgotPasswordNavigator) getActivity());
    }

    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void setTitle2(String newTitle) {
        titleText.setText(newTitle);
    }

    /**
     * Lets outside code, such as the host activity, trigger a new code request through the
     * presenter.
     */
    public void requestCode() {
        presenter.requestCode();
    }

    public void showDescriptionForCall() {
        descriptionText.setText(R.string.forgot_password_screen_description_positive_call);
        passwordCodeInput.setHint(R.string.phone_code);
    }

    public void setSubactionText(String subaction) {
        subactionText.setText(subaction);
    }

    public void setNextButtonText(String buttonText) {
        nextButton.setText(buttonText);
    }

    public void hideSubaction() {
        subactionText.setVisibility(View.INVISIBLE);
    }

    public String getPassword() {
        return passwordInput.getText().toString();
    }

    public void focusPassword() {
        passwordInput.requestFocus();
    }

    public String getPasswordCode() {
        return passwordCodeInput.getText().toString();
    }

    public void focusPasswordCode() {
        passwordCodeInput.requestFocus();
    }

    /**
     * Animations need a context, so a detached fragment still advances the flipper, just without
     * the slide.
     */
    public void showNextScreen() {
        if (getContext() != null) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_right));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left));
        }
        viewFlipper.showNext();
    }

    /**
     * Uses the platform slide animations in the opposite direction to showNextScreen.
     */
    public void showPreviousScreen() {
        if (getContext() != null) {
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_in_left));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.slide_out_right));
        }
        viewFlipper.showPrevious();
    }

    /**
     * Two-button dialog whose answer goes to onActionPositive or onActionNegative; it is not
     * stored, so dismissDialog cannot close it.
     */
    public void showActionDialog(String title, String description, String positive, String negative) {
        AlertDialogBuilder.DialogBuilder dialogBuilder = new AlertDialogBuilder.DialogBuilder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(description);
        dialogBuilder.setPositiveText(positive);
        dialogBuilder.setNegativeText(negative);
        dialogBuilder.setTwoButtons();
        dialogBuilder.setListener(new AlertDialogBuilder.DialogListener() {
            @Override
            public void onPositive() {
                presenter.onActionPositive();
            }

            @Override
            public void onNegative() {
                presenter.onActionNegative();
            }
        });
        dialogBuilder.show();
    }

    /**
     * Single-action dialog; accepting calls onConfirmAccepted before onDialogAccepted, and a
     * negative answer does nothing.
     */
    public void showConfirmDialog(String title, String description, String confirm) {
        AlertDialogBuilder.DialogBuilder dialogBuilder = new AlertDialogBuilder.DialogBuilder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(description);
        dialogBuilder.setPositiveText(confirm);
        dialogBuilder.setListener(new AlertDialogBuilder.DialogListener() {
            @Override
            public void onPositive() {
                presenter.onConfirmAccepted();
                presenter.onDialogAccepted();
            }

            @Override
            public void onNegative() {

            }
        });
        dialogBuilder.show();
    }


    /**
     * Unlike the other dialogs this one is stored, so dismissProgress and dismissDialog can act on
     * it.
     */
    public void showErrorDialog(String title, String description) {
        AlertDialogBuilder2.Builder dialogBuilder = new AlertDialogBuilder2.Builder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(description);
        dialogBuilder.setSingleButton();
        dialogBuilder.setListener(new AlertDialogBuilder2.AlertDialogListener() {
            @Override
            public void onPositive() {
                presenter.onDialogAccepted();
            }

            @Override
            public void onNegative() {

            }
        });
        progressDialog = dialogBuilder.show();
    }

    /**
     * onViewReady runs immediately; startVerification is posted to the main looper 1000 ms later
     * and runs even if the screen has moved on.
     */
    public void showSuccessDelayed() {
        presenter.onViewReady();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.startVerification();
            }
        }, 1000);
    }

    public void dismissProgress() {
        // Both dismiss methods are no-ops until showErrorDialog has run at least once.
        if (progressDialog != null) progressDialog.hideProgress();
    }

    public void dismissDialog() {
        if (progressDialog != null) progressDialog.dismiss();
    }
}
