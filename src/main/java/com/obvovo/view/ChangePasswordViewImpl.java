/*
 * Drives a single password entry screen. Text changes, Next button clicks and Enter key presses
 * are all reported to the presenter. Public setters change the title, hint, button text and
 * enabled state. A main-thread handler runs an inactivity timeout that onViewCreated starts and
 * scheduleTimeout restarts. onDestroyView cancels it, so no timeout fires after the view is gone.
 */
package com.obvovo.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.Nullable;

import com.obvovo.AppComponent;
import com.obvovo.R;
import com.obvovo.navigator.ChangePasswordNavigator;
import com.obvovo.presenter.ChangePasswordPresenter;

public class ChangePasswordViewImpl extends BaseViewImpl<ChangePasswordPresenter> implements ScreenView {


    private EditText passwordField;
    private TextView passwordTitle;
    private Button nextButton;
    private View.OnKeyListener keyListener;
    /**
     * Bound to the main looper, so onTimeout runs on the UI thread whichever thread calls
     * scheduleTimeout.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    public static ChangePasswordViewImpl newInstance() {
        ChangePasswordViewImpl changePasswordViewImpl = new ChangePasswordViewImpl();
        changePasswordViewImpl.setArguments(new Bundle());
        return changePasswordViewImpl;
    }

    public void focusPassword() {
        passwordField.requestFocus();
    }

    public void setPasswordHint(String passwordHint) {
        passwordField.setHint(passwordHint);
    }

    public void setPasswordTitle(String passwordTitle) {
        this.passwordTitle.setText(passwordTitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_change_password;
    }

    /**
     * Each call resets the presenter timeout and posts a new onTimeout for 3000 ms later. An earlier
     * pending post is removed first, so only the latest one runs.
     */
    public void scheduleTimeout() {
        presenter.resetTimeout();
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.onTimeout();
            }
        }, 3000);
    }

    public void hideLoading2() {
        presenter.onLoadingHidden();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.forgot_password_screen_title);
    }

    @Override
    protected void bindViews(View view) {
        nextButton = (Button) view.findViewById(R.id.btnNext);
        final ViewAnimator container = (ViewAnimator) view.findViewById(R.id.vaContainer);
        passwordField = (EditText) view.findViewById(R.id.etPassword);
        passwordTitle = (TextView) view.findViewById(R.id.tvPasswordTitle);
        // The listener is built here but only attached in setupListeners, so bindViews has to run
        // before setupListeners or a null listener is installed.
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter submits the form while the next button is enabled
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER && nextButton.isEnabled()) {
                    presenter.onNextClicked();
                    return true;
                }
                // Other keys, the ACTION_UP half of Enter, and Enter while Next is disabled all
                // return false, so the EditText handles them normally.
                return false;
            }
        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        useDefaultSetup = false;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.onViewCreated();
        // The first timeout is scheduled only after the presenter has received onViewCreated.
        scheduleTimeout();
    }

    @Override
    public void onDestroyView() {
        // Pending callbacks are removed before super.onDestroyView, so a queued onTimeout cannot
        // run against a destroyed view.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    protected void setupListeners() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onNextClicked();
            }
        });
        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including the one made by clearPassword.
                presenter.onPasswordChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        passwordField.setOnKeyListener(keyListener);
    }

    public void setNextEnabled(boolean isEnabled) {
        nextButton.setEnabled(isEnabled);
    }

    public String getPassword() {
        // Returns the current text, or "" when the field is empty.
        return passwordField.getText().toString();
    }

    @Override
    protected ChangePasswordPresenter createPresenter() {
        return AppComponent.getComponent().changePasswordPresenter(this, (ChangePasswordNavigator) getActivity());
    }

    public void clearPassword() {
        // Setting empty text triggers the TextWatcher, so presenter.onPasswordChanged runs here as
        // well.
        passwordField.setText("");
    }

    public void setNextText(String nextText) {
        nextButton.setText(nextText);
    }

    @Override
    public String getViewName() {
        return "ChangePasswordPasswordView";
    }
}
