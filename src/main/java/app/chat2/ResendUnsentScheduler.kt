/*
 * Callback that queues an UnsentMessageResender for its chat on the executor instead of resending
 * on the caller's thread.
 */
package app.chat2

class ResendUnsentScheduler (
        private val firebaseChatManager: FirebaseChatManager,
        private val chatId: Long
) : () -> Unit {

    override fun invoke() {
        firebaseChatManager.appExecutor.executeOffMainThread(
            UnsentMessageResender(firebaseChatManager, chatId)
        )
    }
}
