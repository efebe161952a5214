package app.usecase

/**
 * Binds one value to a callback and passes it along when invoked.
 */
internal class ValueCallbackTask(
    private val callback: (Any?) -> Unit,
    private val value: Any?
) : () -> Unit {

    override fun invoke() {
        callback.invoke(value)
    }
}
