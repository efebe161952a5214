/*
 * Click handler for the chat's "wave now" button: it opens the wave editor when the presenter
 * holds a wave, and otherwise shows the contact info for the current chat.
 */
package app.ui;

import android.view.View;

import com.obvovo.data.entity.ContactChat;

import app.presenter.ChatPresenter;

public class ChatOpenClickListener implements View.OnClickListener  {
    public final ChatFragment owner;

    public ChatOpenClickListener(ChatFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ChatPresenter presenter = (ChatPresenter) owner.presenter;
        if (presenter.wave != null) {
            presenter.model.showWaveEditor(presenter.wave);
        } else if (presenter.chatId != -1) {
            ContactChat chat = presenter.chatRepository.getContactChat(presenter.chatId);
            if (chat != null) {
                presenter.model.showContactInfo(chat);
            }
        }
    }
}
