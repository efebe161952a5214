package app.usecase

import app.callback.Failure
import app.callback.Result

/**
 * Wraps an exception in Failure and passes it to a result callback, run by ErrorDispatchTask2.
 */
internal class ErrorResultTask<R>(
    private val callback: (Result<R>) -> Unit,
    private val error: Exception
) : () -> Unit {

    override fun invoke() {
        callback.invoke(Failure(error))
    }
}
