/*
 * Keeps contact chats in ContactChatDB and fetches single chats through ApiClient2; the two sides
 * are not linked here.
 */
package app.chat;

import com.obvovo.data.entity.ContactChat;
import com.obvovo.data.entity.DB.ContactChatDB;
import com.obvovo.data.entity.DB.WaveChatMemberDB;

import java.util.List;

import network.ApiClient2;
import network.ValueHolder;

public class ContactChatStoreImpl implements ContactChatStore {

    public ApiClient2<ContactChat> apiClient;
    public ContactChatDB contactChatDb;

    public  ContactChatStoreImpl(ApiClient2<ContactChat> apiClient,
                          ContactChatDB contactChatDb,
                          WaveChatMemberDB waveChatMemberDb){
        this.apiClient = apiClient;
        this.contactChatDb = contactChatDb;

    }

    @Override
    public List<ContactChat> getAllContactChats() {
        return contactChatDb.getAll();
    }

    @Override
    public ValueHolder fetchChat(long remoteId) {
        // Builds the path from the id, so 42 gives "/chat/42/"; the fetched chat is not stored,
        // and callers must save it with saveContactChat.
        return apiClient.get("/chat/"+remoteId+"/");
    }

    @Override
    public void saveContactChat(ContactChat user) {
        contactChatDb.save(user);
    }

}
