package app.usecase;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.usesCase.error.WaveErrors;

import app.callback.ResultCallback;
import network.ValueHolder;

/**
 * Loads a contact chat through the chat id of its wave and stores the fetched chat.
 */
public class LoadContactChatTask implements Runnable {

    public final long id;
    public final ResultCallback callback;
    public final ContactChatLoader owner;
    public LoadContactChatTask(ContactChatLoader owner, long id, ResultCallback callback) {
        this.owner = owner;
        this.id = id;
        this.callback = callback;
    }

    @Override
    public void run() {
        // With no chat id for the wave, it fails with 404 and no fetch is made.
        Long localId = owner.waveDataSource.getChatIdOfWave(id);
        if (localId != null) {
            ValueHolder<ContactChat> response = owner.contactChatStore.fetchChat(localId);
            if (response != null && response.getFlags() == 200) {
                // The chat is saved before success is reported.
                owner.contactChatStore.saveContactChat(response.value);
                callback.onSuccess(response.value);
            } else {
                callback.onFailure(new WaveErrors(response != null ? response.getFlags() : 404));
            }
        } else {
            callback.onFailure(new WaveErrors(404));
        }
    }
}
