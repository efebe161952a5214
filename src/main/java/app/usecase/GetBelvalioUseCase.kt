package app.usecase

import app.callback.Result
import app.chat.AddressService
import app.concurrent.Ticket
import app.belvalio.BelvalioData

/**
 * Loads the belvalio for an address in the background.
 */
class GetBelvalioUseCase(internal val belvalioRepository: AddressService) :
        BaseUseCase<BelvalioData>() {

    override val tag = "GetBelvalioUseCase"

    fun fetchBelvalio(
        belvalioAddress: String,
        onError: ((Throwable) -> Unit)?,
        onSuccess: ((BelvalioData) -> Unit)?
    ) {
        val errorCallbackAdapter = ErrorCallbackAdapter(onError)
        // The cancel argument is ignored, and only the fetch itself is started.
        val operation: (
            taskCallback: (Result<BelvalioData>) -> Unit,
            onCancel: () -> Unit
        ) -> Unit = { taskCallback: (Result<BelvalioData>) -> Unit, _ ->
            belvalioRepository.fetchAddress(
                belvalioAddress,
                BelvalioHomeHandler(this, belvalioAddress, taskCallback)
            )
        }
        // give the task a new id
        val taskId = synchronized(taskCounter) {
            // Reading and incrementing under the same lock keeps ids unique across threads, so 7
            // yields 8.
            val next = taskCounter.value + 1
            taskCounter.value = next
            next
        }
        // register the task and tell observers when the set of running tasks changed
        synchronized(runningTasks) {
            // add returns false for a ticket already present, so observers are notified only on an
            // actual change.
            if (runningTasks.tasks.add(Ticket(taskId))) {
                setChanged()
                notifyObservers()
            }
        }
        // UseCaseTask receives the same id that was registered above.
        appExecutor.executeInBackground(
            UseCaseTask(this, operation, taskId, onSuccess, errorCallbackAdapter)
        )
    }
}
