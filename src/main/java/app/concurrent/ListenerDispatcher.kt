/*
 * When invoked, calls each listener in list order with the same event.
 */
package app.concurrent

class ListenerDispatcher(
    private val listeners: ArrayList<(Event) -> Unit>,
    private val event: Event
) : () -> Unit {
    override operator fun invoke() {
        listeners.forEach { listener ->
            listener(event)
        }
    }
}
