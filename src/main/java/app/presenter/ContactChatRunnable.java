/*
 * Removes the given chat from the presenter's waveStore by its id as a string, then hides
 * progress, sets firstLoad and has the model show the chat error, in that order.
 */
package app.presenter;

import com.obvovo.data.entity.ContactChat;

public class ContactChatRunnable implements Runnable {
    public final ContactChat chat;
    public final WaveConfigurationPresenter presenter;

    public ContactChatRunnable(WaveConfigurationPresenter presenter, ContactChat chat) {
        this.presenter = presenter;
        this.chat = chat;
    }

    @Override
    public void run() {
        this.presenter.waveStore.removeById(String.valueOf(this.chat.getId()));
        this.presenter.view.hideProgress();
        this.presenter.firstLoad = true;
        this.presenter.model.showChatError();
    }
}
