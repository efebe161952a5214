/*
 * Shows the generic error message on ConfigPresenter's view, then closes the screen through its
 * navigator model.
 */
package app.presenter;

import com.obvovo.R;

public class ErrorAndExitRunnable implements Runnable {

    public final ConfigPresenter presenter;

    public ErrorAndExitRunnable(ConfigPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.view.showMessage(R.string.error_generic);
        presenter.model.closeScreen();
    }

}
