/*
 * Handles a sign-in alert's buttons: the positive one does nothing, while the negative one records
 * a FORGOT_PASSWORD event, goes back and opens the country-code step with the entered phone and a
 * sanitized full number.
 */
package app.ui;

import app.dialog.WaveAlertDialog;
import app.presenter.SigninPresenter;

public class ResendCodeListener implements WaveAlertDialog.ButtonListener {
    public final SignInFragment holder;

    public ResendCodeListener(SignInFragment holder) {
        this.holder = holder;

    }

    @Override
    public void onPositive() {
    }

    @Override
    public void onNegative() {
        SigninPresenter presenter = ((SigninPresenter)holder.presenter);
        presenter.settings.track("FORGOT_PASSWORD");
        presenter.goBack();
        // The full number is a plus sign, the country code and the phone with spaces removed: code
        // 1 and "555 0100" give "+15550100" before sanitize runs.
        presenter.model.showCountryCode(presenter.country, presenter.view.getPhoneNumber(),
                presenter.phoneValidator.sanitize("+" + presenter.country.getCountryCode() + presenter.view.getPhoneNumber().replaceAll(" ", "")));
    }
}
