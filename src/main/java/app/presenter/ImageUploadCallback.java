/*
 * Callback for one image message. onMessageSent posts the message to the main thread through
 * postMessage, and onSuccess tracks the upload, updates the adapter entry and deletes the local
 * file. onFailure only logs and keeps the file.
 */
package app.presenter;

import com.obvovo.data.entity.ChatMessage;

import app.core.EntryListener;
import app.usecase.ChatMessageUseCase;

import java.io.File;

public class ImageUploadCallback implements ChatMessageUseCase.ChatMessageCallback {
    public final ChatPresenter presenter;
    public final String filePath;

    public ImageUploadCallback(ChatPresenter presenter, String filePath) {
        this.presenter = presenter;
        this.filePath = filePath;
    }

    @Override
    public void onMessageSent(ChatMessage chatMessage) {
        ChatPresenter.postMessage(presenter, chatMessage);
    }

    @Override
    public void onSuccess(Object object) {
        ChatMessage chatMessage = (ChatMessage) object;
        // In a one-on-one chat the chat id and the recipient's msisdn go to the session store's
        // source, which must be an EntryListener for this cast; the call is skipped when no msisdn
        // is found.
        if (presenter.oneOnOne) {
            String msisdn = presenter.getRecipientMsisdn();
            if (msisdn != null) {
                ((EntryListener) presenter.sessionStore.source).onEntryRemoved(presenter.chatId, msisdn);
            }
            presenter.settings.track("ONE_ON_ONE_IMAGE_SENT");
        } else if (presenter.connected) {
            presenter.settings.track("CONNECTED_IMAGE_SENT");
        } else {
            presenter.settings.track("IMAGE_SENT");
        }
        if (presenter.adapter != null) {
            presenter.adapter.updateMessage(chatMessage);
        } else {
            presenter.settings.logWarning("ChatPresenter", "Expected chat adapter but its null after image upload!", null);
        }
        // Delete local image
        File file = new File(filePath);
        // A missing file is skipped, and both the delete result and a SecurityException are
        // ignored, so the callback still completes.
        try {
            if (file.exists()) {
                file.delete();
            }
        } catch (SecurityException ignored) {
        }
    }

    @Override
    public void onFailure(Throwable throwable) {
        presenter.settings.logError("ChatPresenter", "Error sending image " + filePath + " for chat " + presenter.chatId, throwable);
    }
}
