package app.usecase

import app.callback.Result

internal class ExecuteCallbackTask<R>(
    private val useCase: UseCase<*, R>,
    private val requestId: Int,
    private val callback: (Result<R>) -> Unit,
    private val result: Result<R>
) : () -> Unit {

    override fun invoke() {
        // The callback is only called if the request is still in process.
        if (useCase.requestTracker.isValue(requestId)) {
            // runSafely logs any exception the callback throws instead of propagating it.
            useCase.runSafely(ResultInvokeTask(callback, result))
        }
    }
}
