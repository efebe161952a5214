package app.presenter;

/**
 * Main-thread follow-up after signup creates a user. It hides progress and calls showSignupStep
 * with false.
 */
public class ResetStateRunnable implements Runnable {

    public final SignupPresenter presenter;

    public ResetStateRunnable(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void run() {
        presenter.view.hideProgress();
        presenter.showSignupStep(false);
    }
}
