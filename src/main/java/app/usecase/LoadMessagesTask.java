/*
 * Runnable that reads all messages of one chat from the ChatDao, marks the chat read, then reports
 * the list; there is no failure path.
 */
package app.usecase;

import com.obvovo.data.entity.ChatMessage;

import java.util.List;

import app.callback.ResultCallback;

public class LoadMessagesTask implements Runnable {

    public final ResultCallback callback;
    public final long chatId;
    public final ChatMessageReader owner;
    public LoadMessagesTask(ChatMessageReader owner, long chatId, ResultCallback callback) {
        this.owner = owner;
        this.chatId = chatId;
        this.callback = callback;
    }

    @Override
    public void run() {
        List<ChatMessage> messages = owner.repository.getMessagesForChat(chatId);
        // Marking read happens before the callback runs.
        owner.repository.markChatRead(chatId);
        callback.onSuccess(messages);
    }
}
