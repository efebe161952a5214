package app.presenter;

import com.obvovo.data.entity.request.ChatCreation;

public class ChatCreatedRunnable implements Runnable {

    public final ChatPresenter presenter;
    public final ChatCreation creation;

    public ChatCreatedRunnable(ChatPresenter presenter, ChatCreation creation) {
        this.presenter = presenter;
        this.creation = creation;
    }

    @Override
    public void run() {
        // chatId must be set first, because the subscription id and the chat lookup both read it.
        // Messages are shown only after returnToContactChat is set.
        presenter.chatId = creation.getId();
        presenter.subscriptions.removeWave(String.valueOf(presenter.chatId));
        presenter.contactChat = presenter.chatRepository.getContactChat(presenter.chatId);
        presenter.returnToContactChat = true;
        ChatPresenter.showMessages(presenter, presenter.messages);
    }

}
