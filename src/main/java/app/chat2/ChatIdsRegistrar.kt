/*
 * Array version of ChatIdsListRegistrar: registers each chat id while holding the registry lock,
 * which registerChat expects callers to hold.
 */
package app.chat2

class ChatIdsRegistrar(
        private val firebaseChatManager: FirebaseChatManager,
        private val ids: Array<String>
) : () -> Unit {

    override fun invoke() {
        val registry = firebaseChatManager.chatRegistry
        synchronized(registry) {
            for (id in ids) {
                FirebaseChatManager.registerChat(firebaseChatManager, registry, id)
            }
        }
    }
}
