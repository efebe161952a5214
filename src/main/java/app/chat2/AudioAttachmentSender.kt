/*
 * Runnable-style action that calls findMessage on the chat DAO with the message id and attachment
 * resource, then sends that resource through FirebaseChatManager as an "audio" message.
 */
package app.chat2

class AudioAttachmentSender (
        private val firebaseChatManager: FirebaseChatManager,
        private val messageId: String,
        private val attachmentResource: String,
        private val chatId: String,
        private val duration: Int
): () -> Unit
{

    override fun invoke() {
        firebaseChatManager.chatController.findMessage(this.messageId, this.attachmentResource)
        firebaseChatManager.sendMessage(this.chatId, null, this.attachmentResource, "audio", this.duration, this.messageId)

    }


}
