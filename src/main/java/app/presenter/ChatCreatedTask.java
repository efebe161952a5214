/*
 * Runnable that turns a ChatCreation response into a ContactChat, hides progress, and puts the new
 * chat at the head of the WavePresenter's contact list.
 */
package app.presenter;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.MainContact;
import com.obvovo.data.entity.request.ChatCreation;

public class ChatCreatedTask implements Runnable {
    public final WavePresenter presenter;
    public final ChatCreation request;

    public ChatCreatedTask(WavePresenter wavePresenter, ChatCreation chatCreation) {
        this.presenter = wavePresenter;
        this.request = chatCreation;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        ContactChat chat = new ContactChat();
        chat.setId(request.getId());
        chat.setUpdatedAt(request.getUpdated_at());
        chat.setTitle(request.getTitle());
        chat.setWaveChatMembers(request.getWave_chat_members());
        // Inserting at index 0 and passing position 0 to showContactUpdate keeps the list position
        // and the shown position in step, so the new chat comes first.
        presenter.contacts.add(0, new MainContact(chat));
        presenter.model.showContactUpdate(chat, 0);
    }
}
