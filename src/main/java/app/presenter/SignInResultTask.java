/*
 * Applies, on the main thread, the answer to whether the entered phone number is registered. For a
 * registered number it moves to the password page, titles it by whether an app password is set,
 * focuses the input, offers a forgot-password action and records step 1. For an unknown number it
 * goes back, clears the phone input, highlights the number in a not-registered message and turns
 * the sub-action into a link to registration.
 */
package app.presenter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.ui.ForgotPasswordClickListener;
import app.ui.ActionClickListener;
import app.ui.SignInFragment;
import com.obvovo.R;

import java.util.Objects;

public class SignInResultTask implements Runnable {
    public final SigninPresenter presenter;
    public final Boolean registered;

    public SignInResultTask(SigninPresenter signinPresenter, Boolean bool) {
        this.presenter = signinPresenter;
        this.registered = bool;
    }

    @Override
    public void run() {
        this.presenter.view.hideProgress();
        int i = 0;
        // Unboxes the result, so the task needs a non-null Boolean.
        if (this.registered.booleanValue()) {
            this.presenter.view.showBackArrow();
            this.presenter.view.showNextPage();
            // Users with and without an app password get different password titles.
            if (this.presenter.prefs.isAppPasswordSet()) {
                SignInFragment fragment = this.presenter.view;
                fragment.passwordTitle.setText(this.presenter.getString(R.string.signin_screen_whats_your_password));
            } else {
                SignInFragment fragment = this.presenter.view;
                fragment.passwordTitle.setText(this.presenter.getString(R.string.signup_screen_whats_your_password));
            }
            this.presenter.view.passwordInput.requestFocus();
            this.presenter.view.signinSubaction.setVisibility(View.VISIBLE);
            this.presenter.view.setUnderlinedSubaction(this.presenter.getString(R.string.signin_screen_forgot_password));
            SignInFragment fragment = this.presenter.view;
            fragment.signinSubaction.setOnClickListener(new ForgotPasswordClickListener(fragment));
            // Recomputes the submit control's state for the page just shown, before step is
            // advanced.
            this.presenter.updateSubmitState();
            // Step 1 marks the password page; the return keeps the not-registered branch from
            // running.
            this.presenter.step = 1;
            return;
        }
        this.presenter.goBack();
        this.presenter.view.phoneInput.setText("");
        SigninPresenter signinPresenter = this.presenter;
        SignInFragment fragment = signinPresenter.view;
        String formattedString = signinPresenter.getFormattedString(R.string.signin_screen_user_not_registered, signinPresenter.fullPhone);
        String str = this.presenter.fullPhone;
        Objects.requireNonNull(fragment);
        // Highlight the phone number inside the message
        int indexOf = formattedString.indexOf(str);
        int color = ContextCompat.getColor(fragment.getContext(), R.color.primary_blue_light);
        SpannableString spannableString = new SpannableString(formattedString);
        spannableString.setSpan(new ForegroundColorSpan(color), indexOf, str.length() + indexOf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        fragment.numberTitle.setText(spannableString);
        this.presenter.view.setUnderlinedSubaction(this.presenter.getString(R.string.signin_screen_go_to_register));
        SignInFragment signInFragment = this.presenter.view;
        signInFragment.signinSubaction.setOnClickListener(new ActionClickListener(signInFragment));
        // i is still 0, which is the value of View.VISIBLE, so the sub-action is shown in this
        // branch as well.
        this.presenter.view.signinSubaction.setVisibility(i);
    }
}
