/*
 * Reads a contact chat by wave id and a single chat message by id, each as a direct pass-through
 * to the ChatDao held in repository, with no caching or threading of its own.
 */
package app.usecase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;

import app.chat.ChatDao;

public class ChatMessageReader {

    @NonNull
    public final ChatDao repository;

    public ChatMessageReader(@NonNull ChatDao repository) {
            this.repository = repository;
        }

        public ContactChat getContactChat(long waveId) {
            return repository.getContact(waveId);
        }

        @WorkerThread
        @Nullable
        public ChatMessage getMessage(long messageId) {
            return repository.getMessage(messageId);
        }
}
