package app.usecase

import app.concurrent.AppExecutor
import app.core.UserSettings
import app.logging.Logger2

/**
 * Holds the executor, settings store and logger that rate-dialog tasks read.
 */
class UseCaseProvider(
    val appExecutor: AppExecutor,
    val dataRepository: UserSettings,
    val settingsStore: Logger2
)
