package app.usecase

import app.chat.ChatDao
import app.chat.UserLocalStore
import app.chat.UserSessionRepository
import app.chat.WaveDataSource
import app.chat.WaveRepository
import app.core.UserSettings
import app.core.WaveFormatter
import app.core.WaveStore
import app.logging.Logger2

/**
 * Holder of use case dependencies.
 */
internal class UseCaseDependencies(
    val chatRepository: UserSettings,
    val userRepository: WaveDataSource,
    val settingsRepository: ChatDao,
    val deviceRepository: UserLocalStore,
    val messageRepository: WaveStore,
    val sessionRepository: UserSessionRepository,
    val locationRepository: WaveRepository,
    val pushRepository: WaveFormatter,
    val appExecutor: Logger2
)
