package app.usecase

import com.obvovo.data.entity.ChatMessage

/**
 * Hands a stored ChatMessage to onSuccess; both message tasks post it to the main thread.
 */
internal class SuccessCallbackTask2(
    private val callback: ChatMessageUseCase.ChatMessageCallback,
    private val message: ChatMessage
) : () -> Unit {
    override fun invoke() {
        callback.onSuccess(message)
    }
}
