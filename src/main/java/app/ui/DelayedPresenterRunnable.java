/*
 * Runnable that ChangePasswordFragment posts three seconds after view creation, asking its
 * presenter model to show the keyboard.
 */
package app.ui;

import app.presenter.PasswordChangePresenter;

public class DelayedPresenterRunnable implements Runnable {
    public final ChangePasswordFragment owner;

    public DelayedPresenterRunnable(ChangePasswordFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((PasswordChangePresenter) owner.presenter).model.showKeyboard();
    }

}
