package app.usecase;

import com.obvovo.data.entity.ChatMessage;

import java.util.UUID;

import app.callback.ResultCallback;
import app.chat.ChatDao;
import app.concurrent.AppExecutor;
import app.logging.Logger2;
import app.core.UserSettings;
import app.core.WaveFormatter;
import kotlin.Unit;

/**
 * Sends chat messages: the message is stored in the chat_message table and handed on to the
 * realtime chat. The attachment tasks (SendMessageTask, CreateChatMessageTask) use its members to
 * store, upload and send photos and voice messages.
 */
public class ChatMessageUseCase {

    public final ChatDao chatRepository;
    public final FileUploader dataStore;
    public final UserSettings session;
    /**
     * Gives the send time of new messages.
     */
    public final WaveFormatter settings;
    public final AppExecutor appExecutor;
    public final Logger2 logger;

    public ChatMessageUseCase(ChatDao chatRepository, FileUploader dataStore, UserSettings session,
                              WaveFormatter settings, AppExecutor appExecutor, Logger2 logger) {
        this.chatRepository = chatRepository;
        this.dataStore = dataStore;
        this.session = session;
        this.settings = settings;
        this.appExecutor = appExecutor;
        this.logger = logger;
    }

    /**
     * Sends a text message off the main thread under a new message id. The stored message, or null
     * when it could not be stored, goes to onSuccess on the main thread.
     */
    public void send(final long chatId, final String text, final ResultCallback<ChatMessage> callback) {
        appExecutor.executeOffMainThread(() -> {
            final ChatMessage message = chatRepository.getMessageByKey(chatId, UUID.randomUUID().toString(), text);
            appExecutor.runOnMainThread(() -> {
                callback.onSuccess(message);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Follows one attachment send: onMessageSent when the message is stored locally, then
     * onSuccess with the message once the file is uploaded and the message sent, or onFailure.
     */
    public interface ChatMessageCallback {
        void onSuccess(Object message);

        void onMessageSent(ChatMessage message);

        void onFailure(Throwable error);
    }
}
