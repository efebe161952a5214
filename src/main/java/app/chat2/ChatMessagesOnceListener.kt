/*
 * Performs a chat's one-time bulk read: the listener receives the whole query result and hands it
 * to ChatMessagesSnapshotHandler on a background thread. The handler caches each child's raw
 * value, stores messages the DAO lacks as ChatMessage entries, and runs the callback once the loop
 * ends.
 */
package app.chat2

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.obvovo.data.entity.ChatMessage
import com.obvovo.data.entity.FirebaseChatMessage

class ChatMessagesOnceListener(
        private val chatRef: ChatReference,
        private val chatId: Long,
        private val callback: () -> Unit
) : ValueEventListener {

    /**
     * A cancelled read does nothing, so the callback is not run.
     */
    override fun onCancelled(databaseError: DatabaseError) {}

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        chatRef.appExecutor.executeOffMainThread(
            ChatMessagesSnapshotHandler(dataSnapshot, chatRef, chatId, callback)
        )
    }

    class ChatMessagesSnapshotHandler(
        private val dataSnapshot: DataSnapshot,
        private val chatRef: ChatReference,
        private val chatId: Long,
        private val callback: () -> Unit
) : () -> Unit {

    override fun invoke() {
        for (postSnapshot in dataSnapshot.children) {
            // Cached even when the value is null or has no messageId, keyed by the Firebase child
            // key.
            chatRef.messagesById[postSnapshot.key] = postSnapshot.getValue(FirebaseChatMessage::class.java)
            val message = chatRef.messagesById[postSnapshot.key]
            if (message?.messageId != null) {
                if (!chatRef.chatController.hasMessage(message.messageId)) {
                    // The child key is taken as the message timestamp; unlike
                    // NewMessageChildListener, the user's own messages are stored here too.
                    val ts = java.lang.Long.valueOf(postSnapshot.key).toLong()
                    val chatMessage = ChatMessage(
                        message.messageId, ts, message.body,
                            message.attachmentResource, message.type, message.attachmentDuration,
                            chatId.toString(), message.sender
                    )
                    chatRef.chatController.updateMessage(chatMessage)
                }
            } else {
                chatRef.tracker.error("ChatFirebase", "message without messageid, userid: ${message?.userId}", null)
            }
        }
        this.callback()
    }
}

}
