/*
 * Runnable that asks the ForgotPasswordFragment's presenter model to show the keyboard, reading
 * the presenter only when run.
 */
package app.ui;

import app.presenter.ForgotPasswordPresenter;

public class DeferredPresenterCall implements Runnable {
    public final ForgotPasswordFragment owner;

    public DeferredPresenterCall(ForgotPasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((ForgotPasswordPresenter) owner.presenter).model.showKeyboard();
    }

}
