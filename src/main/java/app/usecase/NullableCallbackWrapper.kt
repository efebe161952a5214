package app.usecase

/**
 * Used to convert a caller's nullable callback into a nonnull one that operates the same.
 */
class NullableCallbackWrapper(private val callback: ((Any?) -> Unit)?) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // A null callback makes every invoke a no-op.
        callback?.invoke(value)
    }
}
