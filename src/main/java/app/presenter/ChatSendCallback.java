/*
 * Receives the result of sending a text message in ChatPresenter; the text is kept only for log
 * lines.
 */
package app.presenter;

import androidx.annotation.Nullable;

import com.obvovo.data.entity.ChatMessage;

import app.callback.ResultCallback;

public class ChatSendCallback implements ResultCallback {
    public final ChatPresenter presenter;
    public final String text;

    public ChatSendCallback(ChatPresenter presenter, String text) {
        this.presenter = presenter;
        this.text = text;
    }

    @Override
    public void onFailure(Throwable throwable) {
        presenter.settings.logError("ChatPresenter", "Error sending to chat " + presenter.chatId + " message '" + text + "'", throwable);
    }

    /**
     * Tracks CONNECTED_MESSAGE_SENT or MESSAGE_SENT by the presenter's connected flag, then posts
     * the returned message to the main thread through postMessage. A null result is only logged as
     * a warning, so nothing is shown.
     */
    @Override
    public void onSuccess(@Nullable Object object) {
        ChatMessage chatMessage = (ChatMessage)object;
        if (presenter.connected) {
            presenter.settings.track("CONNECTED_MESSAGE_SENT");
        } else {
            presenter.settings.track("MESSAGE_SENT");
        }
        if (chatMessage != null) {
            ChatPresenter.postMessage(presenter, chatMessage);
        } else {
            presenter.settings.logWarning("ChatPresenter", "Could not send to chat " + presenter.chatId + " message '" + text + "'", null);
        }
    }
}
