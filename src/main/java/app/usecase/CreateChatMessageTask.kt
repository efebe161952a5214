package app.usecase

import com.obvovo.data.entity.ChatMessage
import java.io.File
import java.util.UUID

/**
 * Saves the written message locally, then uploads its file on a new thread.
 */
internal class CreateChatMessageTask(
    private val chatManager: ChatMessageUseCase,
    private val filePath: String?,
    private val text: String,
    private val mediaType: Int ,
    private val duration: Long ,
    private val callback: ChatMessageUseCase.ChatMessageCallback,
) : () -> Unit {
    override fun invoke() {
        // This random UUID ties the saved message to its upload callback.
        val taskId = UUID.randomUUID().toString()
        val tempId = chatManager.chatRepository.saveMessageId(
            ChatMessage(
                taskId,
                chatManager.settings.currentTimeMillis(),
                filePath,
                text,
                mediaType,
                duration.toString(),
                chatManager.session.getOwnMsisdn()
            ))

        // lookup the newly created local chat entity
        val cacheMessage = chatManager.chatRepository.getLastMessage(tempId)
        // If the lookup returns null, nothing is uploaded and the caller gets no callback at all.
        if (cacheMessage != null) {
            callback.onMessageSent(cacheMessage)
            // This wrapper shadows the outer callback and receives it as its target.
            val callback = SendMessageCallbackWithRetry(
                chatManager,
                duration,
                taskId,
                tempId,
                text,
                mediaType,
                callback
            )
            // filePath!! throws on a null path, after onMessageSent has already fired.
            val uploadAudio = UploadAudioTask(chatManager.dataStore, File(filePath!!), callback)
            Thread(uploadAudio).start()
        }
    }
}
