/*
 * Registers each listed chat id through FirebaseChatManager.registerChat, holding the registry
 * lock across the whole loop, as registerChat requires.
 */
package app.chat2

class ChatIdsListRegistrar(
        private val firebaseChatManager: FirebaseChatManager,
        private val ids: List<String>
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
