package app.belvalio

import java.io.Serializable
import java.math.BigInteger
import java.util.Date

data class BelvalioTransaction (
    val from: String,
    val to: String,
    val timestamp: Date,
    val dayDate: String,
    val hourDate: String,
    val value: BigInteger,
    val geo:GeoAmountSymbol
) : Serializable {
    override fun toString() : String{
        // Wrapping in BelvalioAddress does not call normalize, so any from or to string prints
        // without throwing.
        return "BelvalioTransaction(from=${BelvalioAddress(from)}, to=${BelvalioAddress(to)}, timestamp=$timestamp, dayDate=$dayDate, hourDate=$hourDate, value=${BelvalioValue(value)}, geo=$geo)"
    }
}
