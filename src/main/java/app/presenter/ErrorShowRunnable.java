package app.presenter;

import com.obvovo.R;

/**
 * Main-thread failure handler for signup. It hides progress and shows the generic error message,
 * whatever the cause.
 */
public class ErrorShowRunnable implements Runnable {

    public final SignupPresenter presenter;

    public ErrorShowRunnable(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void run() {
        presenter.view.hideProgress();
        presenter.view.showMessage(R.string.error_generic);
    }
}
