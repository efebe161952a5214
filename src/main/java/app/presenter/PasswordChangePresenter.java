/*
 * Runs a two-step password screen. In step 0, submit sends the entered password, with the
 * session's country and phone number, to verifier.register. In step 1 it sets the new password.
 * showOldPasswordStep and showNewPasswordStep relabel the one shared field and button and set
 * step, and submit dispatches on that step. Results come back through callbacks; onPasswordSet and
 * onPasswordError post their follow-up runnables to the main looper.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.R;

import app.navigator.ConversationNavigator;
import app.core.UserSettings;
import app.ui.ChangePasswordFragment;
import app.usecase.AccountPasswordService;
import app.usecase.AccountRegistrar;
import app.usecase.ChangePasswordTask;

public class PasswordChangePresenter extends BasePresenter<ChangePasswordFragment, ConversationNavigator> {

	public AccountPasswordService passwordService;
	public AccountRegistrar verifier;
	/**
	 * Starts at 0, so submit calls register until a show method changes it. Any value other than 0
	 * or 1 makes submit do nothing.
	 */
	public int step = 0;
	public UserSettings session;

	public PasswordChangePresenter(ChangePasswordFragment changePasswordFragment, ConversationNavigator conversationNavigator, UserSettings session, AccountPasswordService passwordService, AccountRegistrar verifier) {
		super(changePasswordFragment, conversationNavigator);
		this.session = session;
		this.passwordService = passwordService;
		this.verifier = verifier;
	}

	public void validateInput() {
		// Only length is checked, so a password of spaces enables the button.
		boolean enabled = (view.getPassword().length() > 0);
		view.submitButton.setEnabled(enabled);
	}

	public void submit() {
		switch (step) {
			case 0:
				view.showProgress();
				verifier.register(session.getCountry(), session.getRawPhoneNumber(), view.getPassword(), new OwnUserCallback2(this));
				break;
			case 1:
				// Sessions with an app password set it in a background ChangePasswordTask. Other
				// sessions call changePassword with the session's own msisdn.
				if (session.isAppPasswordSet()) {
					view.showProgress();
					// The task runs on a new plain thread and reports through OwnUserLoadCallback,
					// so submit returns before the change completes.
					new Thread(new ChangePasswordTask(passwordService, view.getPassword(), new OwnUserLoadCallback(this))).start();
				} else {
					view.showProgress();
                    passwordService.changePassword(session.getOwnMsisdn(), view.getPassword(), new OwnUserRefreshCallback(this));
				}
				break;
		}
	}

	public final void showOldPasswordStep() {
		view.titleView2.setText(getFormattedString(R.string.change_password_screen_old_password_title, session.getNickname()));
		view.passwordField.setHint(getString2(R.string.change_password_screen_old_password_hint));
		view.submitButton.setText(getString2(R.string.btn_next));
		view.passwordField.requestFocus();
		validateInput();
		step = 0;
	}

	public final void showNewPasswordStep() {
		// Clears the field so the password typed in step 0 is not carried into the new-password
		// entry.
		view.passwordField.setText("");
		view.passwordField.setHint(getString2(R.string.password));
		view.submitButton.setText(getString2(R.string.btn_finish));
		if (session.isAppPasswordSet()) {
			view.titleView2.setText(getString2(R.string.change_password_screen_new_password_title));
		} else {
			view.titleView2.setText(getFormattedString(R.string.change_password_screen_set_password_title, session.getNickname()));
		}
		view.passwordField.requestFocus();
		validateInput();
		step = 1;
	}

    /**
     * These helpers are static and take the presenter, so callbacks on background threads can hand
     * view work to the main looper.
     */
    public static void onPasswordSet(PasswordChangePresenter presenter) {
        new Handler(presenter.getContext().getMainLooper()).post(new ShowMainRunnable(presenter));
    }

    public static void onPasswordError(PasswordChangePresenter presenter, Throwable value) {
        new Handler(presenter.getContext().getMainLooper()).post(new ServerErrorRunnable(presenter, value));
    }

}
