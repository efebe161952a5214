/*
 * Declares access to contact chats: list and save them locally, or fetch one remotely.
 */
package app.chat;

import com.obvovo.data.entity.ContactChat;

import java.util.List;

import network.ValueHolder;

public interface ContactChatStore {
    List<ContactChat> getAllContactChats();

    ValueHolder fetchChat(long remoteId);

    void saveContactChat(ContactChat user);
}
