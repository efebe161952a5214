package app.usecase

import com.obvovo.data.entity.ChatMessage

/**
 * Posted by SendMessageTask2 when insertMessage returns null; passes a new NullPointerException to
 * onFailure.
 */
internal class ErrorCallbackTask(
    private val errorCallback: ChatMessageUseCase.ChatMessageCallback,
) : () -> Unit {
    override fun invoke() {
        errorCallback.onFailure(NullPointerException())
    }
}
