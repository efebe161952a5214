package app.presenter;

/**
 * Main-thread step for the password change flow. It hides progress and moves the presenter to the
 * new-password step.
 */
public class RefreshRunnable implements Runnable {

    public final PasswordChangePresenter presenter;

    public RefreshRunnable(PasswordChangePresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void run() {
        presenter.view.hideProgress();
        presenter.showNewPasswordStep();
    }
}
