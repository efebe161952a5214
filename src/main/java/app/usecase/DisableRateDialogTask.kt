package app.usecase

internal class DisableRateDialogTask(private val controller: UseCaseProvider) : () -> Unit {
    override fun invoke() {
        // Runs setCompact(false) directly on the calling thread, and nothing is posted.
        controller.dataRepository.setCompact(false)
    }
}
