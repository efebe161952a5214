/*
 * Result callback for loading a contact chat in WaveConfigurationPresenter: success stores the
 * presenter's wave and opens the chat with its requestCode, and failure goes to postError.
 */
package app.presenter;

import app.callback.ResultCallback;
import com.obvovo.data.entity.ContactChat;

public class ChatLoadCallback2 implements ResultCallback {
    public final WaveConfigurationPresenter presenter;

    public ChatLoadCallback2(WaveConfigurationPresenter waveConfigurationPresenter) {
        this.presenter = waveConfigurationPresenter;
    }

    @Override
    public void onSuccess(Object obj) {
        ContactChat contactChat = (ContactChat) obj;
        // The stored wave is presenter.wave, not part of the result, so that field must be set
        // before this callback fires.
        presenter.waveStore.insertWave(presenter.wave);
        presenter.model.showContactChat(contactChat, presenter.requestCode);
    }

    @Override
    public void onFailure(Throwable th) {
        presenter.postError(presenter, th);
    }
}
