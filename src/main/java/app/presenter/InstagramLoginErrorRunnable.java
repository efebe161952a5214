/*
 * Hides the progress and shows error_login_instagram; InstagramLoginCallback posts it when the
 * error type is OAuthAccessTokenException.
 */
package app.presenter;

import com.obvovo.R;

public class InstagramLoginErrorRunnable implements Runnable {

    public final SignupPresenter presenter;

    public InstagramLoginErrorRunnable(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        presenter.view.showMessage(R.string.error_login_instagram);
    }

}
