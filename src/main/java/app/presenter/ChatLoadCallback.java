/*
 * Passes loaded messages to ChatPresenter.showMessages; a failure only logs a warning with the
 * chat id.
 */
package app.presenter;

import java.util.ArrayList;
import java.util.List;

import app.callback.ResultCallback;

public class ChatLoadCallback implements ResultCallback {

    public final ChatPresenter presenter;

    public ChatLoadCallback(ChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object result) {
        List response = (List) result;
        // Runs on the delivering thread, with no Handler post; the result must be an ArrayList for
        // the cast.
        ChatPresenter.showMessages(presenter, (ArrayList) response);
    }

    @Override
    public void onFailure(Throwable e) {
        presenter.settings.warn("ChatPresenter", "Could not get chat from " + presenter.chatId, e);
    }

}
