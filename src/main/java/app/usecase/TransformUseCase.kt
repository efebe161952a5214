package app.usecase

import app.concurrent.AppExecutor
import app.core.UserSettings
import app.logging.Logger2

/**
 * Reads or changes the user settings off the main thread and hands the outcome back on the main
 * thread. The executor and the logger are set by the factory before use.
 */
class TransformUseCase<T>(private val settings: UserSettings) {

    lateinit var dataStore: AppExecutor
    lateinit var fileCache: Logger2

    /**
     * Applies the change, then runs [then] on the main thread.
     */
    fun update(transform: (UserSettings) -> Unit, then: () -> Unit) {
        dataStore.executeInBackground {
            transform(settings)
            dataStore.runOnMainThread(then)
        }
    }

    /**
     * Reads a value with [selector] and hands it to [then] on the main thread.
     */
    fun select(selector: (UserSettings) -> T, then: (T) -> Unit) {
        dataStore.executeInBackground {
            val value = selector(settings)
            fileCache.trace("TransformUseCase", "Selected $value")
            dataStore.runOnMainThread { then(value) }
        }
    }
}
