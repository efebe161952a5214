package app.usecase

import app.concurrent.AppExecutor
import app.logging.Logger2

/**
 * A use case run by a direct call: execute does the work on the caller's thread and hands the
 * result to the callback. The factory sets the executor and the logger before handing it out.
 */
abstract class SingleUseCase<V : UseCase.RequestValues, R> {

    lateinit var tracker: Logger2

    lateinit var dataStore: AppExecutor

    abstract fun execute(requestValues: V, callback: (R) -> Unit)

    fun setFileCache(logger: Logger2) {
        tracker = logger
    }
}
