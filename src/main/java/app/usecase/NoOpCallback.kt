package app.usecase

/**
 * Callback that takes any value, null included, and ignores it.
 */
object NoOpCallback : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // do nothing
    }
}
