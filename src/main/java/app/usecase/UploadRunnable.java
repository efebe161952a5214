/*
 * Uploads a list of contacts for the coordinator, using pushContacts while registering and
 * syncContacts otherwise. On 200 or 201 it marks the returned users and reports through the
 * coordinator's callback. run always clears the coordinator's busy flag afterwards, even if upload
 * throws.
 */
package app.usecase;

import com.obvovo.data.entity.User;
import com.obvovo.usesCase.error.WaveErrors;

import java.util.List;

import network.ValueHolder;

public class UploadRunnable implements Runnable {

    public final UploadCoordinator coordinator;

    public final List<String> contacts;

    public UploadRunnable(UploadCoordinator coordinator, List<String> contacts) {
        this.coordinator = coordinator;
        this.contacts = contacts;
    }

    public final void upload() {
        ValueHolder<List<User>> response;
        // The registering flag picks the call. For example, when it is true, pushContacts is sent,
        // and a success then sets the flag to false, so the next upload uses syncContacts.
        if (coordinator.settings.isRegistering()) {
            response = coordinator.userRepository.pushContacts(contacts);
        } else {
            response = coordinator.userRepository.syncContacts(contacts);
        }
        if (response != null && (response.getFlags() == 200 || response.getFlags() == 201)) {
            coordinator.userRepository.markWaveUsers(response.value);
            // After a successful upload the registering flag is set to false.
            coordinator.settings.setRegistering(false);
            coordinator.callback.onSuccess(response.value);
        } else {
            coordinator.callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }

    @Override
    public void run() {
            try {
                upload();
            } finally {
                // let the next upload start
                synchronized (coordinator) {
                    coordinator.busy = false;
                }
            }
        }
}
