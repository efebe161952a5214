/*
 * Both lookups build a BelvalioAddressRequest from the address, differing only in the integer
 * second argument (0 for the single home, 1 for the transaction list), and pass it with the
 * caller's callback unchanged to ApiClient.execute.
 */
package app.chat

import app.callback.Result
import app.geo.request.BelvalioAddressRequest
import app.belvalio.BelvalioHome
import app.belvalio.BelvalioTransaction
import network.ApiClient

class AddressServiceImpl(private val requestQueue: ApiClient) : AddressService {

    override fun fetchAddresses(address: String, callback: (Result<List<BelvalioTransaction>>) -> Unit) {
        val request = BelvalioAddressRequest(address, 1)

        requestQueue.execute(request, callback)
    }

    override fun fetchAddress(address: String, callback: (Result<BelvalioHome>) -> Unit) {
        val request = BelvalioAddressRequest(address, 0)

        requestQueue.execute(request, callback)
    }

}
