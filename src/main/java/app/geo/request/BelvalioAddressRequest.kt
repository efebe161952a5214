/*
 * Looks up one address on the Belvalio service and returns either its home summary or its mint
 * transactions, chosen by mode. buildUrl and parseResponse both branch on mode, and mode is a
 * public var, so it must hold the same value between building the URL and parsing the reply.
 * Otherwise the response is read with the wrong layout. In both modes the response is scanned for
 * the entry whose normalized "address" equals the constructor's address, so the caller should pass
 * the address already in normalized form.
 */
package app.geo.request

import app.core.UnitFormatter
import app.core.ValueComparator
import app.belvalio.BelvalioAddress
import app.belvalio.BelvalioHome
import app.belvalio.BelvalioTransaction
import network.BaseRequest
import formatting.DateFormats
import org.json.JSONException
import org.json.JSONObject
import okhttp3.HttpUrl
import app.logging.Logger2
import java.util.Date

/**
 * Mode:
 * 0 - for belvalio home
 * 1 - for transactions
 */
class BelvalioAddressRequest (

    private val address: String,
    var mode: Int
) : BaseRequest() {

    override val name: String = "GetBelvalioHomeRequest"

    /**
     * The address is appended unescaped to a fixed prefix. If HttpUrl.parse cannot read the result
     * it returns null, and the !! turns that into a NullPointerException. Any mode other than 0
     * selects the transactions URL.
     */
    override fun buildUrl(): HttpUrl {
        return when (mode) {
            0 -> HttpUrl.parse(prefix + address)!!
            else -> HttpUrl.parse(prefixForTransactions + address)!!
        }
    }

    @Throws(JSONException::class)
    override fun parseResponse(response: String, tracker: Logger2): Any? {
        // The result type depends on mode: a BelvalioHome for 0, a List<BelvalioTransaction>
        // otherwise.
        return when (mode) {
            0 -> {
                val topResponse = JSONObject(response)
                val array = topResponse.getJSONObject("result").getJSONArray("addresses")

                // Stays null unless an entry matches, which makes the throw below fire.
                var result: BelvalioHome? = null
                for (i in 0 until array.length()) {
                    val ob = array.getJSONObject(i)
                    if (ob != null) {
                        val address = BelvalioAddress.validator.normalize(
                            ob.getString("address")
                        )
                        if (address == this.address) {
                            // The reward is kept both parsed and formatted, while the mine power
                            // is passed on as the raw string.
                            val reward = UnitFormatter.parse(ob.getString("balanceGeoReward"))
                            val minePower = ob.getString("diffGeoAggregated")
                            result = BelvalioHome(
                                reward,
                                minePower,
                                UnitFormatter.format(reward))
                            // The first matching entry wins, and later duplicates of the same
                            // address are ignored.
                            break
                        }
                    }
                }
                // In mode 0 a missing address is an error. In the other mode it yields an empty
                // list.
                result ?: throw JSONException("Failed to parse '$response'");
            }
            else -> {
                // The zero address is normalized once so each transaction's sender can be compared
                // in the same normalized form.
                val normalizedMintAddress = BelvalioAddress.validator.normalize("0x0000000000000000000000000000000000000000")

                val topResponse = JSONObject(response)
                val array = topResponse.getJSONArray("result")
                for (i in 0 until array.length()) {
                    val ob = array.getJSONObject(i)
                    if (ob != null) {
                        val address = BelvalioAddress.validator.normalize(
                            ob.getString("address")
                        )
                        if (address == this.address) {
                            // Built only once an address matches, so one formatter set serves all
                            // of that address's transactions.
                            val dateFormatter = DateFormats()
                            val list = mutableListOf<BelvalioTransaction>()

                            val transactions = ob.getJSONArray("transactions")
                            for (j in 0 until transactions.length()) {
                                val childOb = transactions.getJSONObject(j)
                                if (childOb != null) {
                                    val timestamp = childOb.getString("timeStamp").toLong()
                                    // timeStamp is read as seconds and scaled to the milliseconds
                                    // Date expects. For example, 1600000000 becomes 1600000000000.
                                    // A non-numeric value makes toLong throw
                                    // NumberFormatException.
                                    val date = Date(timestamp * 1000)
                                    val value = UnitFormatter.parse(childOb.getString("value"))

                                    val fromAddr = BelvalioAddress.validator.normalize(childOb.getString("from"))

                                    // Only transfers sent from the zero address are kept as
                                    // transactions. The receiver is read only for those.
                                    if (fromAddr == normalizedMintAddress) {
                                        val toAddr = BelvalioAddress.validator.normalize(childOb.getString("to"))

                                        val tx = BelvalioTransaction(
                                            fromAddr,
                                            toAddr,
                                            date,
                                            dateFormatter.dateFormat.format(date),
                                            dateFormatter.timeFormat.format(date),
                                            value,
                                            UnitFormatter.format(value)
                                        )
                                        list.add(tx)
                                    }
                                    else {
                                        // Other transfers are dropped, and each one is logged as a
                                        // warning with its raw JSON.
                                        tracker.warn("BelvalioUtilsData", "Discarding because from is not zero address: $childOb")
                                    }
                                }
                            }

                            // Returns straight from parseResponse, so only the first matching
                            // address entry is ever used.
                            return list.sortedWith(ValueComparator<BelvalioTransaction>())
                        }
                    }
                }
                // No entry matched, so the result is an empty transaction list.
                listOf<BelvalioTransaction>()
            }
        }
    }

    // The build environment is "pro"; only "dev" builds use the testnet
    private val prefix = "${
        when ("pro") {
            "dev" -> "https://testnet.belvalio.geodb.com/home?address="
            else -> "https://mainnet.belvalio.geodb.com/home?address="
        }
    }"

    /**
     * Follows the same build switch as prefix, but for the transactions path.
     */
    private val prefixForTransactions = "${
        when ("pro") {
            "dev" -> "https://testnet.belvalio.geodb.com/geo/transactions?address="
            else ->  "https://mainnet.belvalio.geodb.com/geo/transactions?address="
        }
    }"

    /**
     * This is a getter rather than a stored value, so it follows later changes to mode. It yields
     * only the prefix, which ends at "address=" without the address itself.
     */
    override val endpointUrl: String
        get() = when (mode) {
            0 -> prefix + ""
            else -> prefixForTransactions + ""
        }
}
