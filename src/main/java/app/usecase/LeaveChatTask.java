/*
 * Runnable that leaves a contact chat through the ChatDao. When the server answers 204, it runs
 * deleteChat, clearChat and removeChat for the chat id, updates the chat's status and calls
 * acceptWave on the WaveRepository before reporting success.
 */
package app.usecase;

import com.obvovo.data.entity.Chat;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.usesCase.error.WaveErrors;

import java.util.UUID;

import app.callback.ResultCallback;
import app.chat.WaveRepository;
import network.ValueHolder;

public class LeaveChatTask implements Runnable {

    public final ResultCallback callback;
    public final ContactChat chat;
    public final ChatService owner;
    public LeaveChatTask(ChatService owner,
                         ContactChat chat,
                         ResultCallback callback) {
        this.owner = owner;
        this.chat = chat;
        this.callback = callback;
    }

    @Override
    public void run() {
        ValueHolder<Chat> result = owner.remote.leaveChat(chat.safeId());

        // Only 204 counts as success here, unlike the 200 and 201 checks in the sibling tasks.
        if (result != null && result.getFlags() == 204) {
            owner.remote.deleteChat(chat.safeId());
            owner.remote.clearChat(chat.safeId());
            owner.remote.removeChat(chat.safeId());
            // A fresh random UUID is sent along with the own msisdn on every leave.
            owner.remote.updateStatus(chat.safeId(), UUID.randomUUID().toString(),
                    owner.session.getOwnMsisdn());
            // Both onError and onSuccess report success with the leave result, so a failing
            // acceptWave never turns the leave into a failure; the callback runs on whatever
            // thread acceptWave calls back on.
            owner.chatRepo.acceptWave(owner.session.getId(), chat.safeId(), new WaveRepository.WaveCallback() {
                @Override
                public void onError() {
                    callback.onSuccess(result.value);
                }

                @Override
                public void onSuccess() {
                    callback.onSuccess(result.value);
                }
            });
        } else {
            callback.onFailure(new WaveErrors(result.getFlags()));
        }
    }
}
