/*
 * Main-thread step after a sign-in session arrives: hides progress, then calls onPermissionResult
 * with false.
 */
package app.presenter;

public class LoadingDismissRunnable implements Runnable {
    public final SigninPresenter presenter;

    public LoadingDismissRunnable(SigninPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        presenter.onPermissionResult(false);
    }
}
