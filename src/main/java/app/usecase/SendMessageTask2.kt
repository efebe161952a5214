/*
 * Inserts a chat message with the given attempts count on the calling thread, then posts success
 * or failure to the main thread.
 */
package app.usecase

import com.obvovo.data.entity.ChatMessage

internal class SendMessageTask2(
    private val chatManager: ChatMessageUseCase,
    private val localId: Long,
    private val receiverId: String,
    private val sentTime: Long,
    private val content: String,
    private val messageType: String,
    private val attempts: Int,
    private val callback: ChatMessageUseCase.ChatMessageCallback,
) : () -> Unit {

    override fun invoke() {
        val message = chatManager.chatRepository.insertMessage(
            localId,
            receiverId,
            sentTime,
            content,
            messageType,
            attempts
        )
        if (message != null) {
            // A localId of 0 marks the message sent and deletes stored messages under its
            // messageId first.
            if (localId == 0L) {
                message.setSent(true)
                chatManager.chatRepository.deleteMessagesByKey(message.messageId)
            }
            chatManager.appExecutor
                .runOnMainThread(SuccessCallbackTask2(callback, message))
        }else {
            // A null insert reaches the callback as a NullPointerException failure.
            chatManager.appExecutor.runOnMainThread(ErrorCallbackTask(callback))
        }
    }
}
