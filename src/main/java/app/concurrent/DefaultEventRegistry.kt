package app.concurrent

import app.logging.Logger2

class DefaultEventRegistry(
    private val logger: Logger2,
    private val appExecutor: AppExecutor
) : EventRegistry {

    private val store = ListenerStore()

    override fun <T : Event> register(owner: Any, eventName: String, listener: (T) -> Unit) {
        // Both maps are only read or changed under the store lock.
        synchronized(store) {
            // Registering again for the same owner and eventName replaces the earlier listener.
            store.listenersByOwner
                .getOrPut(owner) { hashMapOf() }
                .put(eventName, listener as (Event) -> Unit)
        }
    }

    private class ListenerStore() : EventStoreBase() {
        /**
         * Keyed by owner equality. An owner stays referenced here until unregister.
         */
        val listenersByOwner = hashMapOf<Any, HashMap<String, ((Event) -> Unit)>>()
        val removedListeners = hashMapOf<Any, HashMap<String, ((Event) -> Unit)>>()
    }

    override fun unregister(owner: Any) {
        synchronized(store) {
            store.listenersByOwner.remove(owner)
            store.removedListeners.remove(owner)
        }
    }
}
