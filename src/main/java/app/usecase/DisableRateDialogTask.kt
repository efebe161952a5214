package app.usecase

internal class DisableRateDialogTask(private val controller: UseCaseProvider) : () -> Unit {
    override fun invoke() {
        // Runs setShowRateDialog(false) directly on the calling thread, and nothing is posted.
        controller.dataRepository.setShowRateDialog(false)
    }
}
