/*
 * Runnable that creates a new outgoing chat message with a random UUID, saves it through the chat
 * repository, reports the saved copy through onMessageSent, and then starts an upload on a new
 * thread whose callback continues the send. If the saved message cannot be read back, nothing is
 * reported and no upload starts.
 */
package app.usecase;

import com.obvovo.data.entity.ChatMessage;

import java.io.File;
import java.util.Objects;
import java.util.UUID;

public final class SendMessageTask implements Runnable {
    public final ChatMessageUseCase owner;
    public final String chatId;
    public final String text;
    public final long timestamp;
    public final ChatMessageUseCase.ChatMessageCallback callback;

    @Override
    public final void run() {
        ChatMessageUseCase owner = this.owner;
        String chatId = this.chatId;
        String text = this.text;
        long timestamp = this.timestamp;
        ChatMessageUseCase.ChatMessageCallback messageCallback = this.callback;
        String messageId = UUID.randomUUID().toString();
        // The returned long, not the UUID, is used to read the message back, and it is passed as
        // time to SendMessageCallback.
        long saveMessageId = owner.chatRepository.saveMessageId(new ChatMessage(messageId, owner.settings.currentTimeMillis(), chatId, text, 0, String.valueOf(timestamp), owner.session.getOwnMsisdn()));
        ChatMessage lastMessage = owner.chatRepository.getLastMessage(saveMessageId);
        if (lastMessage != null) {
            messageCallback.onMessageSent(lastMessage);
            FileUploader fileUploader = owner.dataStore;
            // The File is built from chatId as its path.
            File file = new File(chatId);
            SendMessageCallback sendMessageCallback = new SendMessageCallback(owner, timestamp, messageId, saveMessageId, text, messageCallback);
            Objects.requireNonNull(fileUploader);
            new Thread(new UploadFileTask(fileUploader, file, sendMessageCallback)).start();
        }
    }

    public SendMessageTask(ChatMessageUseCase messageManager, String chatId, String text, long timestamp, ChatMessageUseCase.ChatMessageCallback messageCallback) {
        this.owner = messageManager;
        this.chatId = chatId;
        this.text = text;
        this.timestamp = timestamp;
        this.callback = messageCallback;
    }
}
