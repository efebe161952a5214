/*
 * Same as the audio sender but for images: calls findMessage with the message id and resource,
 * then sends the resource as an "image" message.
 */
package app.chat2

class ImageAttachmentSender (
        private val firebaseChatManager: FirebaseChatManager,
        private val messageId: String,
        private val attachmentResource: String,
        private val chatId: String,
        private val duration: Int
): () -> Unit
{

    override fun invoke() {
        firebaseChatManager.chatController.findMessage(this.messageId, this.attachmentResource)
        firebaseChatManager.sendMessage(this.chatId, null, this.attachmentResource, "image", this.duration, this.messageId)
    }
}
