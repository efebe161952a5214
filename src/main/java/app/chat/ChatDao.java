/*
 * Declares chat storage and network operations: local message lookup, insertion, status updates
 * and deletion; file transfer reported through FileUploader.UploadCallback; and chat creation,
 * group edits and leaving, whose results come back as ValueHolder. The threading annotations say
 * which calls must run off the main thread.
 */
package app.chat;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.obvovo.data.entity.ChatMessage;
import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.request.ChatCreation;
import com.obvovo.data.entity.request.EditGroupMembersRequest;
import com.obvovo.data.entity.request.EditGroupNameRequest;

import java.io.File;
import java.util.List;

import app.usecase.FileUploader;
import network.ValueHolder;

public interface ChatDao {
    /**
     * Transfer progress and outcome arrive on the callback, not as a return value.
     */
    @WorkerThread void uploadFile(File file, FileUploader.UploadCallback callback);
    @WorkerThread void downloadFile(File file, FileUploader.UploadCallback callback);
    @WorkerThread boolean hasMessage(String messageId);
    int countMessages(@NonNull String msisdn, @NonNull String messageTitle, long chatId);

    @AnyThread void storeMessage(long chatId, String payload, String messageTitle);
    @AnyThread void updateStatus(long chatId, String messageId, String status);
    @WorkerThread void deleteMessagesByKey(String key);
    long countMessagesOf(long chatId);
    @NonNull List<ChatMessage> getMessagesByQuery(@NonNull String query);

    @Nullable
    ChatMessage getMessage(long messageId);

    @Nullable
    ChatMessage findMessage(String s, String messageTitle);

    @Nullable
    ChatMessage getLastMessage(long chatId);

    long saveMessageId(ChatMessage value);
    void clearAll();
    void deleteMessage(String messageKey);

    @Nullable
    ChatMessage updateMessage(@NonNull ChatMessage msg);

    ValueHolder createChat(ChatCreation chatCreation);
    void removeChat(long chatId);
    void clearChat(long chatId);
    void deleteChat(long chatId);
    List<ChatMessage> getMessagesForChat(long chatId);
    ValueHolder leaveChat(long chatId);
    ValueHolder editGroupName(long chatId, EditGroupNameRequest groupNameRequest);
    void markChatRead(long chatId);
    List<ChatMessage> getChatMessages(long chatId);
    @NonNull List<ChatMessage> getUnsentMessages(long chatId);
    ValueHolder editGroupMembers(long chatId, EditGroupMembersRequest groupMembersRequest);
    /**
     * Must run on a worker thread, and its result may be null.
     */
    @WorkerThread @Nullable ChatMessage insertMessage(long groupId, String target, long timestamp, String body, String message_key, int mediaType);
    @WorkerThread @Nullable ChatMessage getMessageByKey(long groupId, String key, String value);
    @Nullable ContactChat getContact(long groupId);
}
