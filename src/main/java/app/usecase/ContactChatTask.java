package app.usecase;

import app.callback.ResultCallback;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.Wave;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class ContactChatTask implements Runnable {

    public final WaveRepositoryPair owner;
    public final Wave wave;
    public final ResultCallback callback;

    public ContactChatTask(WaveRepositoryPair waveRepositories,
                    Wave wave,
                    ResultCallback callback) {
        this.owner = waveRepositories;
        this.wave = wave;
        this.callback = callback;
    }

    @Override
    public void run() {
        final ValueHolder response = owner.remote.withdrawWaveRequest(wave);
        if (response != null && response.getFlags() == 200) {
            // Linking and fetching the chat happen only after the request is withdrawn with a 200.
            owner.remote.linkWaveToChat(wave.safeId(), wave.getChatId());
            final ValueHolder response1 = owner.cache.fetchChat(wave.getChatId());
            if (response1 != null && response1.getFlags() == 200) {
                // The fetched chat is cached before the callback receives it.
                owner.cache.saveContactChat((ContactChat) response1.value);
                callback.onSuccess((ContactChat) response1.value);
            } else {
                // A failed fetch reports failure even though the request was already withdrawn and
                // linked. Neither step is rolled back.
                callback.onFailure(new WaveErrors(response1.getFlags()));
            }
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
