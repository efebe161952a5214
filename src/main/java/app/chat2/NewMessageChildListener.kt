/*
 * Handles each child added under a chat's message query on a background thread, including the
 * children already present when the listener is attached. A child from another user whose
 * messageId the DAO lacks is stored as a ChatMessage, then delivered either as an in-app broadcast
 * or as a push notification. Only additions are handled; the other child events are ignored.
 */
package app.chat2

import android.content.Intent
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.obvovo.ObvoVo
import com.obvovo.data.entity.ChatMessage
import com.obvovo.data.entity.FirebaseChatMessage
import app.push.MessageReceiver

class NewMessageChildListener(
        private val chatRef: ChatReference,
        private val chatId: Long
) : ChildEventListener {

    override fun onCancelled(databaseError: DatabaseError) {
    }

    override fun onChildMoved(dataSnapshot: DataSnapshot, str: String?) {
    }

    override fun onChildChanged(dataSnapshot: DataSnapshot, str: String?) {
    }

    override fun onChildRemoved(dataSnapshot: DataSnapshot) {
    }

    /**
     * The DAO reads and writes run on the executor, not on the Firebase callback thread.
     */
    override fun onChildAdded(dataSnapshot: DataSnapshot, str: String?) {
        chatRef.appExecutor.executeOffMainThread(object: () -> Unit {
            override fun invoke() {
                // A null value is ignored silently; a value without messageId is logged below.
                val firebaseChatMessage =
                    dataSnapshot.getValue(FirebaseChatMessage::class.java)
                val messageId = firebaseChatMessage?.messageId
                // Only messages from other users that are not stored yet
                if (firebaseChatMessage != null && firebaseChatMessage
                        .userId != chatRef.userId && messageId != null && !chatRef.chatController
                        .hasMessage(messageId)
                ) {
                    // The child key is taken as the message timestamp, so it must parse as a Long.
                    val longValue = java.lang.Long.valueOf(dataSnapshot.key).toLong()
                    val message = ChatMessage(
                        messageId, longValue, firebaseChatMessage.body,
                        firebaseChatMessage.attachmentResource,
                        firebaseChatMessage.type, firebaseChatMessage
                        .attachmentDuration,
                        chatId.toString(), firebaseChatMessage.sender
                    )
                    // updateMessage yields the stored message, or null when saving fails, which is
                    // logged below.
                    val updateMessage = chatRef.chatController.updateMessage(message)
                    if (updateMessage != null) {
                        // A registered receiver gets an in-app broadcast. Otherwise only unread
                        // messages that are not member changes are shown as the push path's
                        // notification: its process() would check and store them again (already
                        // done above) and drop them as seen.
                        if (MessageReceiver.registered) {
                            // The broadcast is limited to this app's package and carries the
                            // stored message under "chat_message".
                            val intent = Intent("com.obvovo.muc.NEW_MESSAGE")
                            intent.putExtra("chat_message", updateMessage)
                            intent.setPackage(ObvoVo.getInstance().packageName)
                            ObvoVo.getInstance().sendBroadcast(intent)
                        } else if (updateMessage.messageType != "userAdded" && updateMessage
                                .messageType != "userRemoved" && !updateMessage.isRead
                        ) {
                            // The push payload holds strings only: timestamp and duration are
                            // converted with toString, and missing fields such as an absent body
                            // stay null.
                            val map = HashMap<String, String?>()
                            map["action"] = "5"
                            map["c"] = updateMessage.chatId
                            map["f"] = updateMessage.user.msisdn
                            map["message"] = updateMessage.body
                            map["ts"] = java.lang.Long.toString(updateMessage.timestamp)
                            map["id"] = updateMessage.messageId
                            map["res"] = updateMessage.attachmentResource
                            map["dur"] = Integer.toString(updateMessage.attachmentDuration)
                            map["type"] = updateMessage.messageType
                            chatRef.pushFactory.create(map).show()
                        }
                    } else {
                        chatRef.tracker.error("ChatFirebase", "Error saving $message")
                    }
                } else if (firebaseChatMessage != null && messageId == null) {
                    chatRef.tracker.error("ChatFirebase", "message without messageid, userid: ${firebaseChatMessage.userId}", null)
                }
            }
        })


    }
}
