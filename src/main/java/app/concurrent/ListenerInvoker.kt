/*
 * When invoked, passes the one stored event to every listener, in order.
 */
package app.concurrent

class ListenerInvoker(
    private val listeners: ArrayList<(Event) -> Unit>,
    private val event: Event
) : () -> Unit {
    override operator fun invoke() {
        listeners.forEach { listener ->
            listener(event)
        }
    }
}
