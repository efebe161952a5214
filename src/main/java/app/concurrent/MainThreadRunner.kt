/*
 * A single operation that runs a block on the main thread.
 */
package app.concurrent

interface MainThreadRunner {
    fun runOnMainThread(block: () -> Unit)
}
