package app.usecase

import app.chat.PendingMessage

class IncreaseSplashCounterUseCase  (private val splashPrefs: PendingMessage) :
        SingleUseCase<UseCase.RequestValues, Unit>() {

    override fun execute(requestValues: UseCase.RequestValues, callback: (Unit) -> Unit) {
        // The next count is splashCounter plus one, so 4 becomes 5, and setSplashCounter stores it.
        val count = splashPrefs.splashCounter + 1
        splashPrefs.setSplashCounter(count)
        tracker.setSplashCounter(count)
        tracker.trace(
                "IncreaseSplashCounterUseCase",
                "Increased splash counter to $count"
        )
        callback(Unit)
    }
}
