/*
 * One polling step: re-enters waitUntilTrue with the budget lowered by 50 ms.
 */
package app.core2

class WaitRetryTask(val query: String, val deadlineMillis: Long, val isReady: () -> Boolean, val onReady: () -> Unit) : () -> Unit {
    override fun invoke() {
        MainThreadExecutor.waitUntilTrue(query, deadlineMillis - 50, isReady, onReady)
    }
}
