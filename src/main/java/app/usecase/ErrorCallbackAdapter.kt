package app.usecase

/**
 * Hands a failure to the caller's error callback, if it gave one.
 */
class ErrorCallbackAdapter(private val onError: ((Throwable) -> Unit)?) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        onError?.invoke(error)
    }
}
