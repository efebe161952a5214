/*
 * Forwards a wave result to WaveConfigurationPresenter's static helpers. A failure goes to
 * postError, and a success goes to postChatResult with the wave and a null third argument.
 */
package app.presenter;

import com.obvovo.data.entity.Wave;

import app.callback.ResultCallback;

public class WaveCallback2 implements ResultCallback {

    public final WaveConfigurationPresenter presenter;

    public WaveCallback2(WaveConfigurationPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFailure(Throwable t) {
        WaveConfigurationPresenter.postError(this.presenter, t);
    }

    @Override
    public void onSuccess(Object result) {
        WaveConfigurationPresenter.postChatResult(presenter, (Wave)result, null);
    }
}
