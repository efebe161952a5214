/*
 * On run, casts the SignInFragment's presenter to SigninPresenter and calls showKeyboard on its
 * model; the cast fails if that fragment holds another presenter type.
 */
package app.ui;

import app.presenter.SigninPresenter;

/**
 * Runs the sign-in model's delayed action.
 */
public class DelayedPresenterTask implements Runnable {
    public final SignInFragment holder;

    public DelayedPresenterTask(SignInFragment holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        SigninPresenter presenter = (SigninPresenter)holder.presenter;
        presenter.model.showKeyboard();
    }
}
