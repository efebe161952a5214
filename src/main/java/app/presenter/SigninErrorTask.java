/*
 * Runnable that hides progress and shows the generic error message, whatever caused the failure.
 */
package app.presenter;

import com.obvovo.R;

public class SigninErrorTask implements Runnable {
    public final SigninPresenter presenter;

    public SigninErrorTask(SigninPresenter signinPresenter) {
        this.presenter = signinPresenter;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        presenter.view.showMessage(R.string.error_generic);
    }
}
