/*
 * Runnable that renames a contact chat by sending an EditGroupNameRequest built from name to the
 * owner's ChatDao; status 200 or 201 passes the returned ContactChat to onSuccess, and any other
 * status becomes a WaveErrors with that code.
 */
package app.usecase;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.request.EditGroupNameRequest;
import com.obvovo.usesCase.error.WaveErrors;

import app.callback.ResultCallback;
import network.ValueHolder;

public class EditContactChatNameTask implements Runnable {

    public final String name;
    public final long chatId;
    public final ResultCallback callback;
    public final UserService owner;

    public EditContactChatNameTask(UserService owner, long chatId, String name,
                                   ResultCallback callback) {
        this.owner = owner;
        this.chatId = chatId;
        this.name = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder<ContactChat> response = owner.remote.editGroupName(chatId,
                new EditGroupNameRequest(name));
        // Unlike the wave tasks, nothing is saved locally on success; the chat is only reported.
        if (response.getFlags() == 200 || response.getFlags() == 201) {
            callback.onSuccess(response.value);
        } else {
            callback.onFailure(new WaveErrors(response.getFlags()));
        }
    }
}
