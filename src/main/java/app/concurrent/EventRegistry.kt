package app.concurrent

interface EventRegistry {

    /**
     * For a single owner instance there can only be a listener for a given [eventName] at the time.
     * */
    fun <T : Event> register(
        owner: Any,
        eventName: String,
        listener: (T) -> Unit
    )

    /**
     * Removes every listener of owner across all event names.
     */
    fun unregister(owner: Any)
}
