package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.Unidirectional;

import app.callback.ResultCallback;

/**
 * Applies a loaded Unidirectional through UnidirectionalUpdateRunnable on the main looper. Errors go
 * through UnidirectionalPresenter.reportError, which also posts there.
 */
public class UnidirectionalLoadCallback implements ResultCallback {

    public final UnidirectionalPresenter presenter;

    public UnidirectionalLoadCallback(UnidirectionalPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(Throwable value) {
        UnidirectionalPresenter.reportError(presenter, value);
    }

    @Override
    public void onSuccess(Object result) {
        new Handler(presenter.getContext().getMainLooper()).post(new UnidirectionalUpdateRunnable(presenter, (Unidirectional) result));
    }
}
