/*
 * Serializable unit, amount and formatted text; the no-arg constructor gives empty strings and
 * zero.
 */
package app.belvalio

import java.io.Serializable

data class GeoAmountSymbol(val geoUnit : String, val amount : Double, val formattedAmount : String) : Serializable {
    constructor() : this("", 0.0, "")
}
