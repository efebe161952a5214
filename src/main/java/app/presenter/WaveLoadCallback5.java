/*
 * Handles a Wave result for WaveConfigurationPresenter. A failure goes through postError, and a
 * success posts a WaveSaveRunnable holding the Wave to the main looper.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

public class WaveLoadCallback5 implements ResultCallback {
    public final WaveConfigurationPresenter owner;

    public WaveLoadCallback5(WaveConfigurationPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Throwable value) {
        WaveConfigurationPresenter.postError(owner, value);
    }

    @Override
    public void onSuccess(Object result) {
        // The Wave cast happens on the calling thread, so a result of another type throws before
        // anything is posted.
        new Handler(owner.getContext().getMainLooper()).post(new WaveSaveRunnable(owner, (Wave) result));
    }
}
