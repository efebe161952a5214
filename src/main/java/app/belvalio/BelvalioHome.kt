package app.belvalio

import java.io.Serializable

/**
 * Writing this out requires each field's type to be serializable too.
 */
data class BelvalioHome (
    val balanceGeoReward: BelvalioValue,
    val diffGeoAggregated: String,
    val geo:GeoAmountSymbol
) : Serializable
