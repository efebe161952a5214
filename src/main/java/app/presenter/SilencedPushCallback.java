/*
 * Push-token callback for WavePresenter that ignores success. It logs failure at info level, with
 * the error appended to the message as text.
 */
package app.presenter;

import com.obvovo.data.entity.request.PushToken;

import app.callback.ResultCallback;

public class SilencedPushCallback implements ResultCallback<PushToken> {
    public final WavePresenter presenter;

    public SilencedPushCallback(WavePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(PushToken token) {
    }

    @Override
    public void onFailure(Throwable error) {
        this.presenter.settings.logInfo("WavePresenter", "Silenced push error " + error);
    }
}
