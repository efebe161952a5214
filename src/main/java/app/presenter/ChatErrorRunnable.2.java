package app.presenter;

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
        // Only 503 and 401 are acted on. Other codes and non-WaveErrors are ignored.
        if (this.error instanceof WaveErrors) {
            if (((WaveErrors) this.error).errorCode == 503) {
                this.presenter.model.showCountryEmpty();
            } else if (((WaveErrors) this.error).errorCode == 401) {
                this.presenter.model.onUnauthorized();
            }
        }

    }
}
