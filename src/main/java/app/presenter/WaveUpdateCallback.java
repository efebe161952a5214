/*
 * Result callback for a wave update in WaveConfigurationPresenter; failure is passed to postError.
 */
package app.presenter;

import app.callback.ResultCallback;
import com.obvovo.data.entity.Wave;

public class WaveUpdateCallback implements ResultCallback {
    public final WaveConfigurationPresenter presenter;

    public WaveUpdateCallback(WaveConfigurationPresenter presenter2) {
        this.presenter = presenter2;
    }

    @Override
    public void onSuccess(Object obj) {
        // The returned wave is unused. Success calls settings.getLastRecognizedActivity and then postRefresh.
        Wave wave = (Wave) obj;
        presenter.userSettings.getLastRecognizedActivity();
        presenter.postRefresh(presenter);
    }

    @Override
    public void onFailure(Throwable th) {
        presenter.postError(presenter, th);
    }
}
