/*
 * Result callback for loading a Unidirectional. Success posts UnidirectionalShowRunnable with the
 * result to the presenter's main looper. Failure goes to the presenter's static reportError with
 * the throwable.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.Unidirectional;

import app.callback.ResultCallback;

public class UnidirectionalCallback implements ResultCallback<Unidirectional> {
    public final UnidirectionalPresenter presenter;

    public UnidirectionalCallback(UnidirectionalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Unidirectional unidirectional) {
        UnidirectionalPresenter unidirectionalPresenter = this.presenter;
        new Handler(unidirectionalPresenter.getContext().getMainLooper()).post(new UnidirectionalShowRunnable(unidirectionalPresenter, unidirectional));
    }

    @Override
    public void onFailure(Throwable error) {
        UnidirectionalPresenter.reportError(this.presenter, error);
    }
}
