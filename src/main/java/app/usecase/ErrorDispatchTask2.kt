/*
 * Delivers an exception from a use case run as Failure. When requestTracker.isValue(requestId) is
 * false, the error is logged and rethrown instead of delivered.
 */
package app.usecase

import app.callback.Result

internal class ErrorDispatchTask2<R>(
    private val useCase: UseCase<*, R>,
    private val requestId: Int,
    private val error: Exception,
    private val callback: (Result<R>) -> Unit
) : () -> Unit {

    override fun invoke() {
        if (!useCase.requestTracker.isValue(requestId)) {
            useCase.tracker.error(
                "UseCase",
                "Ignored callback error",
                error
            )
            throw error
        }

        // runSafely logs anything the callback throws, so that does not escape this task.
        useCase.runSafely(ErrorResultTask(callback, error))
    }
}
