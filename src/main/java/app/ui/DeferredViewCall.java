/*
 * Runnable that asks the SignUpFragment's presenter model to show the keyboard, reading the
 * presenter when run.
 */
package app.ui;

import app.presenter.SignupPresenter;

public class DeferredViewCall implements Runnable {
    public final SignUpFragment owner;

    public DeferredViewCall(SignUpFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((SignupPresenter) owner.presenter).model.showKeyboard();
    }

}
