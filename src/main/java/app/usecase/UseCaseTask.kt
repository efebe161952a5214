package app.usecase

import app.callback.Failure
import app.callback.Result
import app.callback.Success
import app.concurrent.ThreadUtils

/**
 * Runs one operation of a use case in the background. When it reports back, the task leaves the
 * running set; unless the presenter went away meanwhile (pendingIds raised), the result goes to
 * onSuccess or onError on the main thread, through the use case's task queue when it has one.
 */
class UseCaseTask<T>(
    private val useCase: BaseUseCase<T>,
    private val operation: (taskCallback: (Result<T>) -> Unit, onCancel: () -> Unit) -> Unit,
    private val taskId: Int,
    private val onSuccess: ((T) -> Unit)?,
    private val onError: ErrorCallbackAdapter
) : () -> Unit {

    private val generation = synchronized(useCase.pendingIds) { useCase.pendingIds.value }

    @Volatile
    private var done = false

    override fun invoke() {
        try {
            operation({ result -> finish(result) }, { finish(null) })
        } catch (e: Exception) {
            finish(Failure(e))
        }
    }

    private fun finish(result: Result<T>?) {
        synchronized(this) {
            if (done) return
            done = true
        }
        useCase.finishTask(taskId)
        val current = synchronized(useCase.pendingIds) { useCase.pendingIds.value == generation }
        if (result == null || !current) {
            useCase.tracker.trace(useCase.tag, "Task $taskId ended without delivery")
            return
        }
        val deliver: () -> Unit = {
            when (result) {
                is Success -> onSuccess?.invoke(result.value)
                is Failure -> onError(result.exception)
            }
        }
        val queue = useCase.taskQueue
        if (queue != null) queue.runOnMainThread(deliver) else ThreadUtils.runOnMainThread(deliver)
    }
}
