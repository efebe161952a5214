package app.usecase

import com.obvovo.data.entity.ChatMessage

/**
 * Posted by LoadMessageTask when insertMessage returns null; reports a fresh NullPointerException.
 */
internal class ErrorCallbackRunnable(
    private val callback: ChatMessageUseCase.ChatMessageCallback,
) : () -> Unit {
    override fun invoke() {
        callback.onFailure(NullPointerException())
    }
}
