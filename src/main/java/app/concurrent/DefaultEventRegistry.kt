/*
 * Keeps per-owner maps from event name to listener, guarded by one lock; register fills only the
 * UI map, while unregister drops an owner from both maps.
 */
package app.concurrent

import app.logging.Logger2

class DefaultEventRegistry(
    val logger: Logger2,
    val executor: AppExecutor
) : EventRegistry {

    val callbacks = ListenerStore()

    override fun <T : Event> register(owner: Any, eventName: String, listener: (T) -> Unit) {
        synchronized(callbacks) {
            // put replaces any earlier listener for the same owner and event name, so each pair
            // holds one listener.
            callbacks.uiCallbacks
                .getOrPut(owner) { hashMapOf() }
                .put(eventName, listener as (Event) -> Unit)
        }
    }

    class ListenerStore() {
        val uiCallbacks = hashMapOf<Any, HashMap<String, ((Event) -> Unit)>>()
        val backgroundCallbacks = hashMapOf<Any, HashMap<String, ((Event) -> Unit)>>()
    }

    override fun unregister(owner: Any) {
        synchronized(callbacks) {
            callbacks.uiCallbacks.remove(owner)
            callbacks.backgroundCallbacks.remove(owner)
        }
    }
}
