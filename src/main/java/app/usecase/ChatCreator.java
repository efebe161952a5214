/*
 * Creates a chat on the server on a background thread, stores it locally as a ContactChat, and
 * then sends a wave request for its members before reporting back. The own user id is read once in
 * the constructor from the session. Success is reported from inside the wave request callback, so
 * the caller hears back only after that request finishes, whichever way it ends.
 */
package app.usecase;

import app.chat.ChatDao;
import app.chat.ContactChatStore;
import app.chat.UserApiImpl;
import app.chat.UserSessionRepository;
import app.chat.WaveRepository;
import app.callback.ResultCallback;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.request.ChatCreation;
import com.obvovo.usesCase.error.WaveErrors;
import network.ValueHolder;

import java.util.ArrayList;

public class ChatCreator {
    public ChatDao chatService;
    public ContactChatStore chatDao;
    public WaveRepository waveService;
    public long userId;

    public ChatCreator(ChatDao chatService, ContactChatStore chatDao, WaveRepository waveService, UserSessionRepository session) {
        this.chatService = chatService;
        this.chatDao = chatDao;
        this.waveService = waveService;
        // The cast ties this constructor to a UserApiImpl session. Any other UserSessionRepository
        // throws ClassCastException here.
        userId = ((UserApiImpl) session).getId();
    }

    public void createChat(ArrayList<Long> memberIds, String title, ResultCallback<ChatCreation> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ValueHolder response = chatService.createChat(new ChatCreation(memberIds, title));
                if (response.getFlags() == 200 || response.getFlags() == 201) {
                    // Store the created chat locally as a contact chat
                    ChatCreation created = (ChatCreation) response.value;
                    ContactChat chat = new ContactChat();
                    chat.setId(created.getId());
                    chat.setUpdatedAt(created.getUpdated_at());
                    chat.setTitle(created.getTitle());
                    chat.setWaveChatMembers(created.getWave_chat_members());
                    chatDao.saveContactChat(chat);
                    // memberIds is the caller's list and is changed in place, with the own id
                    // appended at most once. Passing [5, 9] with userId 3 leaves [5, 9, 3].
                    if (!memberIds.contains(userId)) {
                        memberIds.add(userId);
                    }
                    // Both outcomes of the wave request pass the created chat to onSuccess, so a
                    // failed wave request is not reported as a failure.
                    waveService.sendWaveRequest(memberIds, ((ChatCreation) response.value).getId(), new WaveRepository.WaveCallback() {
                        @Override
                        public void onError() {
                            callback.onSuccess((ChatCreation) response.value);
                        }

                        @Override
                        public void onSuccess() {
                            callback.onSuccess((ChatCreation) response.value);
                        }
                    });
                } else {
                    // Any status other than 200 or 201 is passed along as the error code.
                    callback.onFailure(new WaveErrors(response.getFlags()));
                }
            }
        }).start();
    }
}
