/*
 * Handles the result of sending a recorded audio message for a ChatPresenter. On success it
 * records an analytics event chosen by the kind of chat, refreshes the message in the chat adapter
 * and deletes the local recording at audioPath. The intermediate sent notification goes to
 * ChatPresenter.postMessage, and a failure is only logged as a warning.
 */
package app.presenter;

import app.core.EntryListener;
import app.usecase.ChatMessageUseCase;
import com.obvovo.data.entity.ChatMessage;

import java.io.File;

public class AudioUploadCallback implements ChatMessageUseCase.ChatMessageCallback {
    public final String audioPath;
    public final ChatPresenter presenter;

    public AudioUploadCallback(ChatPresenter chatPresenter, String str) {
        this.presenter = chatPresenter;
        this.audioPath = str;
    }

    @Override
    public void onSuccess(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        // The event is chosen in priority order: oneOnOne wins over connected, and AUDIO_SENT
        // covers a chat with neither flag. A one-on-one send also removes the recipient's entry
        // from the session store's source, but only when a recipient msisdn is known.
        if (presenter.oneOnOne) {
            String recipientMsisdn = presenter.getRecipientMsisdn();
            if (recipientMsisdn != null) {
                ((EntryListener) presenter.sessionStore.source).onEntryRemoved(presenter.chatId, recipientMsisdn);
            }
            presenter.settings.track("ONE_ON_ONE_AUDIO_SENT");
        } else if (presenter.connected) {
            presenter.settings.track("CONNECTED_AUDIO_SENT");
        } else {
            presenter.settings.track("AUDIO_SENT");
        }
        // adapter is null until chat setup has built it; the update is then skipped and an error
        // is logged instead.
        if (presenter.adapter != null) {
            presenter.adapter.updateMessage(chatMessage);
        } else {
            presenter.settings.error("ChatPresenter", "Expected chat adapter but its null after audio upload!", null);
        }
        File audioFile = new File(audioPath);
        try {
            // exists() and delete() can both raise SecurityException, so both sit inside the try.
            if (audioFile.exists()) {
                audioFile.delete();
            }
        } catch (SecurityException e) {
            // removing the uploaded recording is best effort
        }
    }

    @Override
    public void onMessageSent(ChatMessage chatMessage) {
        ChatPresenter.postMessage(presenter, chatMessage);
    }

    @Override
    public void onFailure(Throwable th) {
        presenter.settings.warn("ChatPresenter", "Error sending audio " + audioPath + " for chat " + presenter.chatId, th);
    }
}
