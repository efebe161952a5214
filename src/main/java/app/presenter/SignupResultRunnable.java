package app.presenter;

import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import androidx.core.content.ContextCompat;

import com.obvovo.R;

import app.ui.ActionClickListener2;
import app.ui.SignUpFragment;

/**
 * Applies the signup number check on the main thread, after hiding progress. A true result either
 * blocks the number and offers a link to login, or advances; a false result always advances.
 * Advancing means showing the password step, focusing its input, setting the page number from
 * stepTitles, clearing the page-number click listener, validating, and setting step to 2.
 */
public class SignupResultRunnable implements Runnable {

    public final SignupPresenter presenter;
    public final Boolean result;

    public SignupResultRunnable(SignupPresenter presenter, Boolean result) {
        this.presenter = presenter;
        this.result = result;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();

        // The raw result is stored before branching. A null Boolean is stored as null and then
        // throws NullPointerException when unboxed on the next line.
        presenter.useInstagramFlow = result;
        if (result) {
            // A number registered with a password (check_user's answer, stored by
            // RegisterStatusTask) clears the input and turns the page number into an underlined
            // go-to-login link instead of advancing.
            if (presenter.userSettings.isAppPasswordSet()) {
                //show that the number already exists
                ((SignUpFragment)presenter.view).phoneInput.setText("");
                ((SignUpFragment)presenter.view).numberTitle.setText(presenter.getString2(R.string.signup_screen_number_already_exists));
                SignUpFragment view1 = (SignUpFragment)presenter.view;
                String pageNumberText = presenter.getString2(R.string.singup_screen_go_to_login);
                SpannableString content = new SpannableString(pageNumberText);
                // The underline covers the whole string, from 0 to its length, with flags 0.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                view1.pageNumber.setTextColor(ContextCompat.getColor(view1.getContext(), R.color.primary_black));
                view1.pageNumber.setText(content);
                // The advance path sets a null listener on this same pageNumber view, so a later
                // advance removes this go-to-login click.
                view1.pageNumber.setOnClickListener(new ActionClickListener2(view1));
            } else {
                presenter.hideKeyboard();

                presenter.view.showNextStep();
                ((SignUpFragment)presenter.view).passwordTitle.setText(presenter.getString2(R.string.signup_screen_whats_your_password));
                ((SignUpFragment)presenter.view).passwordInput.requestFocus();

                // stepTitles must have at least three entries because index 2 is read. The step
                // field is set to 2 afterwards to match.
                presenter.view.setPageNumber(presenter.stepTitles.get(2));
                ((SignUpFragment)presenter.view).pageNumber.setOnClickListener(null);

                // validateCode runs before step becomes 2, so it still sees the previous step
                // value.
                presenter.validateCode();
                presenter.step = 2;
            }
        } else {
            // continue with normal flow
            presenter.hideKeyboard();

            // Same advance sequence as the password-not-set path above.
            presenter.view.showNextStep();
            ((SignUpFragment)presenter.view).passwordTitle.setText(presenter.getString2(R.string.signup_screen_whats_your_password));
            ((SignUpFragment)presenter.view).passwordInput.requestFocus();

            presenter.view.setPageNumber(presenter.stepTitles.get(2));
            ((SignUpFragment)presenter.view).pageNumber.setOnClickListener(null);

            presenter.validateCode();
            presenter.step = 2;
        }
    }
}
