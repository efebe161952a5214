/*
 * Password entry screen that submits to a PasswordChangePresenter from either a button tap or the
 * Enter key. Every text change calls validateInput. The Enter route submits only while
 * submitButton is enabled, so whatever enables the button also gates the key. On view creation the
 * presenter picks the old-password or new-password step, depending on whether the session already
 * has an app password. It then hides the keyboard, and a DelayedPresenterRunnable asks the model
 * to show it again three seconds later.
 */
package app.ui;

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

import com.obvovo.R;

import app.di.AppComponent;
import app.navigator.ConversationNavigator;
import app.presenter.BasePresenter;
import app.presenter.PasswordChangePresenter;

public class ChangePasswordFragment extends BaseViewFragment {
    public EditText passwordField;
    public Button submitButton;
    public TextView titleView2;
    public View.OnKeyListener keyListener;

    @Override
    public void initViews(View baseView) {
        submitButton = (Button) baseView.findViewById(R.id.btnNext);
        ViewAnimator container = (ViewAnimator) baseView.findViewById(R.id.vaContainer);
        passwordField = (EditText) baseView.findViewById(R.id.etPassword);
        titleView2 = (TextView) baseView.findViewById(R.id.tvPasswordTitle);

        // The listener is built here but attached in setListeners, so initViews must run first or
        // a null listener is set.
        keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Action 0 is KeyEvent.ACTION_DOWN and 66 is KEYCODE_ENTER, so only the press of
                // Enter submits, not its release.
                if (event.getAction() == 0 && keyCode == 66 &&
                        submitButton.isEnabled()) {
                    ((PasswordChangePresenter) presenter).submit();
                    // Consuming the event keeps the Enter key from also reaching the EditText.
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public BasePresenter createPresenter() {
        // App-wide dependencies
        AppComponent appComponent = AppComponent.getInstance();
        // The hosting activity must implement ConversationNavigator, or this cast throws
        // ClassCastException.
        return new PasswordChangePresenter(this, (ConversationNavigator) getActivity(),
                appComponent.getUserSession(),
                appComponent.createSubscriptionStore(),
                appComponent.createMirrorSync());
    }

    @Override
    public void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PasswordChangePresenter) presenter).submit();
            }
        });
        passwordField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Validation runs on every edit, including deletions, so the presenter always sees the
            // current text.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ((PasswordChangePresenter) presenter).validateInput();
            }

        });
        passwordField.setOnKeyListener(keyListener);
    }

    public String getPassword() {
        return this.passwordField.getText().toString();
    }

    @Override
    public String getTitle() {
        return getString(R.string.forgot_password_screen_title);
    }

    @Override
    public String getScreenName() {
        return "ChangePasswordPasswordView";
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_change_password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the base fragment's flag is already in place when the view is built.
        backArrowHidden = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PasswordChangePresenter presenter = (PasswordChangePresenter) this.presenter;
        // An existing app password means the user must first give the old one; otherwise the flow
        // starts at the new password.
        if (presenter.session.isAppPasswordSet()) {
            presenter.showOldPasswordStep();
        } else {
            presenter.showNewPasswordStep();
        }
        ((PasswordChangePresenter) this.presenter).model.hideKeyboard();
        // Posted to the main looper because the runnable touches UI; 3000 is in milliseconds.
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedPresenterRunnable(this), 3000);
    }
}
