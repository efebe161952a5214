/*
 * Shows a ChatPresenter failure: progress is hidden first, then a WaveErrors code picks the
 * notice, and anything else gets the generic message.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

public class ChatErrorRunnable implements Runnable {

    public final ChatPresenter presenter;
    public final Throwable error;

    public ChatErrorRunnable(ChatPresenter presenter, Throwable error) {
        this.presenter = presenter;
        this.error = error;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        if (error instanceof WaveErrors) {
            int code = ((WaveErrors) error).errorCode;
            // Codes -1, 503 and 401 each open a model notice; any other code, such as 404, falls
            // through to error_generic.
            if (code == -1) {
                presenter.model.showNoConnection();
            } else if (code == 503) {
                presenter.model.showUnavailableDialog();
            } else if (code == 401) {
                presenter.model.showUnauthorizedDialog();
            } else {
                presenter.view.showMessage(R.string.error_generic);
            }
        } else {
            presenter.view.showMessage(R.string.error_generic);
        }
    }

}
