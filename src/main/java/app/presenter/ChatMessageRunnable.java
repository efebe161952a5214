/*
 * Runnable that hands one chat message to ChatPresenter.onMessageReceived;
 * ChatPresenter.postMessage posts it to the main looper.
 */
package app.presenter;

import com.obvovo.data.entity.ChatMessage;

public class ChatMessageRunnable implements Runnable {
    public final ChatPresenter presenter;
    public final ChatMessage message;

    public ChatMessageRunnable(ChatPresenter presenter, ChatMessage message) {
        this.presenter = presenter;
        this.message = message;
    }

    @Override
    public void run() {
        presenter.onMessageReceived(message);
    }
}
