package app.usecase

import app.belvalio.BelvalioData
import app.belvalio.BelvalioHome
import app.callback.Failure
import app.callback.Result
import app.callback.Success

/**
 * Gets the home of an address (the balance), then its transactions, and reports both as one
 * BelvalioData; the first failure ends it.
 */
class BelvalioHomeHandler(
    private val useCase: GetBelvalioUseCase,
    private val address: String,
    private val taskCallback: (Result<BelvalioData>) -> Unit
) : (Result<BelvalioHome>) -> Unit {

    override fun invoke(result: Result<BelvalioHome>) {
        when (result) {
            is Failure -> taskCallback(Failure(result.exception))
            is Success -> useCase.belvalioRepository.fetchAddresses(address) { transactions ->
                when (transactions) {
                    is Failure -> taskCallback(Failure(transactions.exception))
                    is Success -> taskCallback(Success(BelvalioData(result.value, transactions.value)))
                }
            }
        }
    }
}
