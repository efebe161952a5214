package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

/**
 * Moves a wave request's outcome to the main looper for WavePresenter. Success ignores the
 * returned wave and posts FinishLoadRunnable, which hides progress and reloads contacts. Failure
 * posts WaveErrorRunnable.
 */
public class MainThreadWaveCallback implements ResultCallback<Wave> {

    public final WavePresenter presenter;

    public MainThreadWaveCallback(WavePresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onSuccess(Wave result) {
        new Handler(presenter.getContext().getMainLooper()).post(new FinishLoadRunnable(this.presenter));
    }

    @Override public void onFailure(Throwable error) {
        new Handler(presenter.getContext().getMainLooper()).post(new WaveErrorRunnable(this.presenter, error));
    }
}
