/*
 * Resends each unsent message the DAO holds for one chat, choosing the send path by message type.
 */
package app.chat2

class UnsentMessageResender : ()->Unit {
    private val firebaseChatManager: FirebaseChatManager
    private val chatId: Long

    constructor(firebaseChatManager: FirebaseChatManager, chatId : Long) {
        this.firebaseChatManager = firebaseChatManager
        this.chatId = chatId
    }

    /**
     * Attachments and text are sent on this thread; member changes are queued again on the
     * executor with their body and type.
     */
    override fun invoke() {
        for (chatMessage in this.firebaseChatManager.chatController.getUnsentMessages(this.chatId)) {
            // A null or unrecognised type skips that message; the !! below throw if a needed
            // resource or id is null, ending the loop for the remaining messages.
            when (chatMessage.messageType ?: continue) {
                "audio", "image" -> this.firebaseChatManager.sendAttachmentMessage(
                    chatMessage.chatId,
                    chatMessage.attachmentResource!!,
                    chatMessage.messageType,
                    chatMessage.messageId!!,
                    chatMessage.attachmentDuration
                )
                "text" -> this.firebaseChatManager.sendTextMessage(
                    chatMessage.chatId,
                    chatMessage.body,
                    chatMessage.messageId!!
                )
                "userAdded", "userRemoved" -> this.firebaseChatManager.sendMessageInBackground(
                    chatMessage.chatId,
                    chatMessage.body,
                    chatMessage.messageType,
                    chatMessage.messageId!!
                )
                else -> continue
            }
        }
    }
}
