/*
 * Runs blocks in the background, off the main thread, or on it.
 */
package app.concurrent

import java.util.concurrent.Executor

interface AppExecutor : MainThreadRunner {

    val backgroundExecutor: Executor

    fun executeInBackground(block: () -> Unit)

    fun executeOffMainThread(block: () -> Unit)
}
