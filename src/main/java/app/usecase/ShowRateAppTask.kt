/*
 * Reads the rate-dialog flag on the calling thread and, only when it is true, logs and posts
 * onDismiss to the main thread.
 */
package app.usecase

internal class ShowRateAppTask(
    private val controller: UseCaseProvider,
    private val onDismiss: () -> Unit
) : () -> Unit {

    override fun invoke() {
        val shouldShow = controller.dataRepository.getShowRateDialog()
        // Comparing with true makes both a null and a false flag do nothing.
        if (shouldShow == true) {
            controller.settingsStore.trace(
                "CheckifShowRateAppUseCase",
                "Should show app rating dialog"
            )
            controller.appExecutor.runOnMainThread(onDismiss)
        }
    }
}
