/*
 * Implements ChatDao over three local tables (ChatMessageDB, ContactChatDB, WaveChatMemberDB),
 * REST stores built on ApiClient2, and Firebase Storage uploads. Methods that create messages
 * first record the event through the WaveStore, then build a ChatMessage stamped with
 * WaveFormatter's current time and the own msisdn from UserSettings, and store it. Storing goes
 * through updateMessage or saveMessageId, which mark the user's own messages as read before
 * saving. Server calls return the ValueHolder from the store. File uploads use random UUID names
 * under the chat_files folder, and the listener learns the download URL only after the upload
 * succeeds.
 */
package app.chat

import android.net.Uri
import androidx.annotation.AnyThread
import androidx.annotation.WorkerThread
import app.core.UserSettings
import app.core.WaveFormatter
import app.core.WaveStore
import app.usecase.FileUploader
import com.google.firebase.storage.FirebaseStorage
import com.obvovo.data.entity.Chat
import com.obvovo.data.entity.ChatMessage
import com.obvovo.data.entity.ContactChat
import com.obvovo.data.entity.DB.ChatMessageDB
import com.obvovo.data.entity.DB.ContactChatDB
import com.obvovo.data.entity.DB.WaveChatMemberDB
import com.obvovo.data.entity.request.ChatCreation
import com.obvovo.data.entity.request.EditGroupMembersRequest
import com.obvovo.data.entity.request.EditGroupNameRequest
import network.ApiClient2
import network.JsonMapper
import network.ValueHolder
import app.logging.Logger2
import java.io.File
import java.util.UUID

class ChatControllerImpl(
    private val chatStore: ApiClient2<Chat>,
    private val chatCreationStore: ApiClient2<ChatCreation>,
    private val contactChatStore: ApiClient2<ContactChat>,
    private val chatAnalytics: WaveStore,
    private val userSession: UserSettings,
    private val userProfile: WaveFormatter,
    private val chatMessageDB: ChatMessageDB,
    private val contactChatDB: ContactChatDB,
    private val waveChatMemberDB: WaveChatMemberDB,
    private val logger: Logger2
) : ChatDao {

    /**
     * Delegates to updateChatRelationship with both string ids and the numeric chat id and returns
     * its Int result unchanged.
     */
    override fun countMessages(newChatId: String, oldChatId: String, chatId: Long): Int {
        return chatMessageDB.updateChatRelationship(newChatId, oldChatId, chatId)
    }

    /**
     * Records a text message through the WaveStore, then stores it via updateMessage, so the
     * return value is the row read back from the database, not the object built here.
     */
    @WorkerThread
    override fun getMessageByKey(chatId: Long, messageId: String, body: String): ChatMessage? {
        chatAnalytics.uploadFile(chatId.toString(), body, messageId)

        val created = userProfile.currentTimeMillis()

        return updateMessage(ChatMessage(messageId, created, body, chatId.toString(), userSession.getOwnMsisdn()))
    }

    override fun deleteChat(chatId: Long) {
        chatMessageDB.deleteChats(chatId)
    }

    override fun getContact(chatId: Long): ContactChat? {
        return contactChatDB.get(chatId)
    }

    override fun getMessagesByQuery(msisdn: String): List<ChatMessage> {
        return chatMessageDB.getSuspiciousChatMessageSentByMsisdn(msisdn)
    }

    /**
     * Posts the request to the edit_members path of this chat, serialised with a JsonMapper bound
     * to EditGroupMembersRequest.
     */
    override fun editGroupMembers(chatId: Long, request: EditGroupMembersRequest?): ValueHolder<*> {
        return contactChatStore.postEntity(
            "/chat/$chatId/edit_members//", request,
            JsonMapper(EditGroupMembersRequest::class.java)
        )
    }

    /**
     * Uploads to chat_files/<path>, then requests the download URL and hands it to the listener.
     * Only success listeners are attached, so the listener is not called if the upload or the URL
     * lookup fails.
     */
    @WorkerThread
    private fun uploadFile(file: File, path: String, listener: FileUploader.UploadCallback) {
        // The same reference is reused below to build the child whose download URL is requested.
        val storageReference = FirebaseStorage
            .getInstance()
            .getReference("chat_files")

        storageReference
            .child(path)
            .putFile(Uri.fromFile(file))
            .addOnSuccessListener {
                // The download URL is known only once the upload has finished.
                storageReference.child(path).downloadUrl.addOnSuccessListener { uri -> listener.onUploaded(uri.toString()) }
            }
    }

    /**
     * Sends a PATCH to the chat's own path with the new name, serialised by a JsonMapper bound to
     * EditGroupNameRequest.
     */
    override fun editGroupName(chatId: Long, request: EditGroupNameRequest?): ValueHolder<*> {

        return contactChatStore.patchWithMapper(
            "/chat/$chatId/", request,
            JsonMapper(EditGroupNameRequest::class.java)
        )
    }

    /**
     * Delegates to markChatMessagesAsRead with this message id.
     */
    override fun deleteMessage(messageId: String) {
        chatMessageDB.markChatMessagesAsRead(messageId)
    }

    override fun clearChat(chatId: Long) {
        contactChatDB.deleteContactChat(chatId)
    }

    /**
     * Returns only the unread messages of the chat.
     */
    override fun getChatMessages(chatId: Long): List<ChatMessage> {
        return chatMessageDB.getUnreadChatMessages(chatId)
    }

    /**
     * Records a "userAdded" system message naming the affected msisdn. The stored row that
     * updateMessage returns is discarded.
     */
    @AnyThread
    override fun storeMessage(chatId: Long, messageId: String, msisdnAffected: String) {
        chatAnalytics.saveDraft(chatId.toString(), msisdnAffected, messageId)

        val created = userProfile.currentTimeMillis()

        updateMessage(ChatMessage(messageId, created, "userAdded", msisdnAffected, chatId.toString(), userSession.getOwnMsisdn()))
    }

    override fun getMessage(chatId: Long): ChatMessage? {
        return chatMessageDB.getLastMessageFromChat(chatId)
    }

    /**
     * Delegates to markChatMessagesAsSent with this message id.
     */
    @WorkerThread
    override fun deleteMessagesByKey(messageId: String) {
        chatMessageDB.markChatMessagesAsSent(messageId)
    }

    /**
     * When the sender equals the own msisdn, isRead is set to true before saving, so a message the
     * user sent is always stored as read. The message is then re-read by messageId so the caller
     * gets the persisted state.
     */
    override fun updateMessage(chatMessage: ChatMessage): ChatMessage? {
        if (chatMessage.sender == userSession.getOwnMsisdn()) {
            chatMessage.isRead = true
        }
        chatMessageDB.save(chatMessage)
        return chatMessageDB.get(chatMessage.messageId)
    }

    /**
     * A fresh UUID per call gives each audio upload its own object name, for example
     * audio_<uuid>.m4c.
     */
    @WorkerThread
    override fun uploadFile(file: File, firebaseListener: FileUploader.UploadCallback) {
        val fileID = UUID.randomUUID().toString()

        logger.trace("ChatControllerImpl", "Uploading audio: audio_$fileID.m4c")

        uploadFile(file, "audio_$fileID.m4c", firebaseListener)
    }

    override fun getMessagesForChat(chatId: Long): List<ChatMessage> {
        return chatMessageDB.getAllChatMessages(chatId)
    }

    /**
     * Tells whether a message with this id is already stored, so callers can skip duplicates.
     */
    @WorkerThread
    override fun hasMessage(id: String): Boolean {
        return chatMessageDB.chatMessageAlreadyAdded(id)
    }

    override fun markChatRead(chatId: Long) {
        chatMessageDB.markAllChatMessagesAsRead(chatId)
    }

    /**
     * Posts the creation payload to /chat/ and returns the store's ValueHolder.
     */
    override fun createChat(creation: ChatCreation?): ValueHolder<*> {
        return chatCreationStore.post("/chat/", creation)
    }

    /**
     * Passes chatId to getChatMessageByRowId as the row id to look up.
     */
    override fun getLastMessage(chatId: Long): ChatMessage? {
        return chatMessageDB.getChatMessageByRowId(chatId)
    }

    /**
     * Empties the message and contact-chat tables. Wave chat members are left untouched.
     */
    override fun clearAll() {
        chatMessageDB.deleteAll()
        contactChatDB.deleteAll()
    }

    /**
     * Writes the new resource for the message first, then reads the message back, so the result
     * reflects that update.
     */
    override fun findMessage(messageId: String, messageResource: String): ChatMessage? {
        chatMessageDB.updateChatMessageResource(messageId, messageResource)
        return chatMessageDB.get(messageId)
    }

    /**
     * Uploads the file as image_<uuid>.jpg through the same private upload path used for audio.
     */
    @WorkerThread
    override fun downloadFile(file: File, firebaseListener: FileUploader.UploadCallback) {
        val fileID = UUID.randomUUID().toString()

        uploadFile(file, "image_$fileID.jpg", firebaseListener)
    }

    /**
     * Records the attachment through the WaveStore, then writes the new message into the
     * attachment row identified by attachmentId and reads it back by messageId. Unlike
     * updateMessage, this path does not set the own-message read flag.
     */
    @WorkerThread
    override fun insertMessage(chatId: Long, messageId: String, attachmentId: Long, route: String, type: String, status: Int): ChatMessage? {
        chatAnalytics.uploadWave(chatId.toString(), route, type, messageId, status)

        val created = userProfile.currentTimeMillis()

        val chatMessage = ChatMessage(messageId, created, route, type, status, chatId.toString(), userSession.getOwnMsisdn())
        chatMessageDB.updateAttachmentChatMessage(attachmentId, chatMessage)

        return chatMessageDB.get(chatMessage.messageId)
    }

    /**
     * Deletes the wave chat member rows stored for this chat.
     */
    override fun removeChat(chatId: Long) {
        waveChatMemberDB.deleteWaveChatMember(chatId)
    }

    override fun countMessagesOf(chatId: Long): Long {
        return chatMessageDB.getNumberOfUnreadChatMessages(chatId)
    }

    override fun getUnsentMessages(chatId: Long): List<ChatMessage> {
        return chatMessageDB.getUnsentMessages(chatId)
    }

    /**
     * Applies the same own-message read rule as updateMessage, but returns the Long from save
     * instead of re-reading the row.
     */
    override fun saveMessageId(message: ChatMessage): Long {
        if (message.sender == userSession.getOwnMsisdn()) {
            message.isRead = true
        }
        return chatMessageDB.save(message)
    }

    /**
     * Records a "userRemoved" system message naming the affected msisdn, recorded through
     * insertPhoto on the WaveStore.
     */
    @AnyThread
    override fun updateStatus(chatId: Long, messageId: String, msisdnAffected: String) {
        chatAnalytics.insertPhoto(chatId.toString(), msisdnAffected, messageId)

        val created = userProfile.currentTimeMillis()

        updateMessage(ChatMessage(messageId, created, "userRemoved", msisdnAffected, chatId.toString(), userSession.getOwnMsisdn()))
    }

    /**
     * Sends a DELETE for the chat's path on the server.
     */
    override fun leaveChat(chatId: Long): ValueHolder<*> {
        return chatStore.delete("/chat/$chatId/")
    }
}
