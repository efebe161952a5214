/*
 * Fetches the wave contacts on a new background thread, writes the waves, the contacts without
 * activity and the contact chats to their stores, then reports the result through a
 * ResultCallback. Before reporting, the contacts-without-activity list in the result is replaced
 * by the users read back from the local store by msisdn, so the callback sees the stored users
 * rather than the fetched ones.
 */
package app.usecase;

import com.obvovo.data.entity.User;
import com.obvovo.data.entity.WaveContacts;
import com.obvovo.usesCase.error.WaveErrors;

import java.util.ArrayList;
import java.util.List;

import app.callback.ResultCallback;
import app.chat.ContactChatStore;
import app.chat.UserLocalStore;
import app.chat.UserRepository;
import app.chat.WaveDataSource;
import network.ValueHolder;

public class ContactsLoader {

    public WaveDataSource repository;
    public UserLocalStore waveStore;
    public ContactChatStore chatStore;
    public UserRepository userStore;
    public ContactsLoader(WaveDataSource repository, UserLocalStore waveStore,
                          ContactChatStore chatStore, UserRepository userStore) {
            this.repository = repository;
            this.waveStore = waveStore;
            this.chatStore = chatStore;
            this.userStore = userStore;
        }

    /**
     * The callback is invoked on the spawned thread, not the caller's, for both success and
     * failure.
     */
    public void loadContacts(ResultCallback<WaveContacts> resultCallback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ValueHolder<WaveContacts> response = repository.fetchWaves();
                    // Only status 200 counts as success; any other status goes to the failure
                    // branch.
                    if (response != null && response.getFlags() == 200) {
                        for (int idx = 0; idx < response.value.getWaves().size(); idx++) {
                            repository.saveWave(response.value.getWaves().get(idx));
                        }
                        // Collects each saved contact's msisdn so the stored users can be queried
                        // in one call below.
                        final ArrayList<String> msisdns = new ArrayList<>();
                        for (int idx = 0; idx < response.value.getContactsWithoutActivity().size(); idx++) {
                            waveStore.saveUser(response.value.getContactsWithoutActivity().get(idx));
                            msisdns.add(response.value.getContactsWithoutActivity().get(idx).getMsisdn());
                        }
                        // The result list is whatever getUsersInMsisdnList returns, so its size
                        // and order follow the store rather than the fetched list.
                        final List<User> saved = waveStore.getUsersInMsisdnList(msisdns);
                        response.value.setContactsWithoutActivity(saved);
                        for (int idx = 0; idx < response.value.getContactsChat().size(); idx++) {
                            chatStore.saveContactChat(response.value.getContactsChat().get(idx));
                        }
                        resultCallback.onSuccess(response.value);
                    } else {
                        resultCallback.onFailure(new WaveErrors(response.getFlags()));
                    }
                }
            }).start();
        }
}
