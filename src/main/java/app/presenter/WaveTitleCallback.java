/*
 * Handles a wave lookup for TimedPresenter: it hides progress, then either shows the generic error
 * or passes the wave's title to the model's showMediaUrl. Both paths touch the view directly on
 * the calling thread, with no Handler post.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

public class WaveTitleCallback implements ResultCallback {
    public final TimedPresenter presenter;

    public WaveTitleCallback(TimedPresenter timedPresenter) {
        this.presenter = timedPresenter;
    }

    @Override
    public void onFailure(Throwable th) {
        this.presenter.view.hideProgress();
        this.presenter.view.showMessage(R.string.error_generic);
    }

    @Override
    public void onSuccess(Object obj) {
        Wave wave = (Wave) obj;
        this.presenter.view.hideProgress();
        this.presenter.model.showMediaUrl(wave.getTitle());
    }
}
