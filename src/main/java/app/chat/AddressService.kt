/*
 * Callback-based address lookups, one yielding a BelvalioHome and the other a list of
 * BelvalioTransaction.
 */
package app.chat

import app.callback.Result
import app.belvalio.BelvalioHome
import app.belvalio.BelvalioTransaction

interface AddressService {
    fun fetchAddress(address: String, callback: (Result<BelvalioHome>) -> Unit)
    fun fetchAddresses(address: String, callback: (Result<List<BelvalioTransaction>>) -> Unit)
}
