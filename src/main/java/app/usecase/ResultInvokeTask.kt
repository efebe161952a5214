/*
 * Hands an already built Result to its callback; ExecuteCallbackTask runs it through runSafely.
 */
package app.usecase

import app.callback.Result

internal class ResultInvokeTask<R>(
    private val callback: (Result<R>) -> Unit,
    private val result: Result<R>
) : () -> Unit {

    override fun invoke() {
        callback.invoke(result)
    }
}
