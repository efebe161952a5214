/*
 * Applies a freshly loaded wave to the configuration screen, but only if it belongs to the chat
 * the presenter is showing. A failure is only logged, with the requested wave id.
 */
package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

public class WaveLoadCallback7 implements ResultCallback {

    public final WaveConfigurationPresenter presenter;
    public final long waveId;

    public WaveLoadCallback7(WaveConfigurationPresenter presenter, long waveId) {
        this.presenter = presenter;
        this.waveId = waveId;
    }

    @Override
    public void onFailure(Throwable t) {
        this.presenter.settings.logError("WaveConfigurationPresenter",
                new StringBuilder("Couldn't get wave ").append(waveId).toString(), t);
    }

    @Override
    public void onSuccess(Object result) {
        Wave wave = (Wave)result;
        // presenter.chat must be non-null when this runs. The ids are compared with equals, so
        // boxed ids match by value.
        if (wave.getChatId().equals(this.presenter.chat.getId())) {
            // Once the wave is set, the chat and user are cleared, and refresh redraws from the
            // new state.
            this.presenter.setWave(wave);
            this.presenter.setChat(null);
            this.presenter.user = null;
            this.presenter.refresh();
        }
    }
}
