/*
 * Fetches a contact chat by id on a new background thread, saves it through the same
 * ContactChatStore, then reports it to the callback.
 */
package app.usecase;

import app.callback.ResultCallback;
import app.chat.ContactChatStore;
import app.chat.WaveDataSource;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

public class ContactChatLoader {
    public ContactChatStore contactChatStore;
    public WaveDataSource waveDataSource;

    public ContactChatLoader(ContactChatStore contactChatStore, WaveDataSource waveDataSource) {
        this.contactChatStore = contactChatStore;
        this.waveDataSource = waveDataSource;
    }

    /**
     * Returns immediately, and the callback runs on the worker thread.
     */
    public void loadContactChat(final long chatId, final ResultCallback<ContactChat> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ValueHolder valueHolder = contactChatStore.fetchChat(chatId);
                // The chat is saved before onSuccess, so a listener that reads the store sees the
                // fetched chat. Any flag other than 200 goes to onFailure.
                if (valueHolder != null && valueHolder.getFlags() == 200) {
                    contactChatStore.saveContactChat((ContactChat) valueHolder.value);
                    callback.onSuccess((ContactChat) valueHolder.value);
                } else {
                    callback.onFailure(new WaveErrors(valueHolder.getFlags()));
                }
            }
        }).start();
    }
}
