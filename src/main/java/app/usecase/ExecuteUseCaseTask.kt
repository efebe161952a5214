/*
 * Calls the use case's run with a ResultDispatcher, so results return through the request-id check
 * on the main thread. An exception thrown by run itself is posted as ErrorDispatchTask2.
 */
package app.usecase

import app.callback.Result

internal class ExecuteUseCaseTask<V : UseCase.RequestValues, R>(
    private val useCase: UseCase<V, R>,
    private val requestValues: V,
    private val requestId: Int,
    private val callback: (Result<R>) -> Unit
) : () -> Unit {

    override fun invoke() {
        try {
            useCase.run(requestValues, ResultDispatcher(useCase, requestId, callback))
        } catch (e: Exception) {
            useCase.appExecutor
                .runOnMainThread(
                    ErrorDispatchTask2(useCase, requestId, e, callback)
                )
        }
    }
}
