/*
 * Takes the app version check result and hands it to the main thread. Success is posted as an
 * AppVersionCheckRunnable and failure as a WaveErrorLogRunnable, both on the main looper of the
 * presenter's context.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.AppVersion;

import app.callback.ResultCallback;

public class AppVersionCallback2 implements ResultCallback<AppVersion> {

    public final WavePresenter presenter;

    public AppVersionCallback2(WavePresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onSuccess(AppVersion result) {
        new Handler(presenter.getContext().getMainLooper()).post(new AppVersionCheckRunnable(this.presenter, result));
    }

    @Override public void onFailure(Throwable error) {
        new Handler(presenter.getContext().getMainLooper()).post(new WaveErrorLogRunnable(this.presenter, error));
    }
}
