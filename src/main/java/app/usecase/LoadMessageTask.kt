/*
 * Inserts a chat message with zero attempts on the calling thread, then posts its outcome to the
 * main thread.
 */
package app.usecase

import com.obvovo.data.entity.ChatMessage

internal class LoadMessageTask(
    private val chatManager: ChatMessageUseCase,
    private val localId: Long,
    private val receiverId: String,
    private val sentTime: Long,
    private val content: String,
    private val messageType: String,
    private val callback: ChatMessageUseCase.ChatMessageCallback,
) :
    () -> Unit {

    override fun invoke() {
        val chatMessage = chatManager.chatRepository.insertMessage(
            localId,
            receiverId,
            sentTime,
            content,
            messageType,
            0
        )
        if (chatMessage != null) {
            // A localId of 0 marks the message sent and deletes the stored messages under its
            // messageId before success is reported.
            if (localId == 0L) {
                chatMessage.setSent(true)
                chatManager.chatRepository.deleteMessagesByKey(chatMessage.messageId)
            }
            chatManager.appExecutor
                .runOnMainThread(SuccessCallbackTask2(callback, chatMessage))
        } else {
            // A null insert result reaches the callback as a NullPointerException failure.
            chatManager.appExecutor.runOnMainThread(ErrorCallbackRunnable(callback))
        }
    }
}
