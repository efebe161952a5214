package app.usecase

import app.callback.Result

/**
 * Passed to run as its callback. Each result is checked against the request id on delivery.
 */
internal class ResultDispatcher<R>(
    private val useCase: UseCase<*, R>,
    private val requestId: Int,
    private val callback: (Result<R>) -> Unit
) : (Result<R>) -> Unit {

    override fun invoke(result: Result<R>) {
        // this task is posted to the UI thread from whatever thread the
        // use case run method is operating on.
        val executeCallbackTask = ExecuteCallbackTask(useCase, requestId, callback, result)
        useCase.appExecutor.runOnMainThread(executeCallbackTask)
    }
}
