/*
 * Button handler for a WaveAlertDialog on the forgot-password screen. The positive button calls
 * the presenter model's showCountryError. The negative button builds a new MessageSender from the
 * presenter's context and settings, then sends an email to support with the presenter's phone
 * number and an empty last argument.
 */
package app.ui;

import app.dialog.WaveAlertDialog;
import app.core2.MessageSender;
import app.presenter.ForgotPasswordPresenter;

public class SupportContactListener implements WaveAlertDialog.ButtonListener {
    public final ForgotPasswordFragment owner;

    public SupportContactListener(ForgotPasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive() {
        ((ForgotPasswordPresenter) owner.presenter).model.showCountryError();
    }

    @Override
    public void onNegative() {
        ForgotPasswordPresenter presenter = (ForgotPasswordPresenter) owner.presenter;
        new MessageSender(presenter.getContext(), presenter.settings).sendEmail("support@app.example", presenter.phoneNumber, "");
    }

}
