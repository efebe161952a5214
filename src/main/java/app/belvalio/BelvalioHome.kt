/*
 * Serializable home summary: reward balance, aggregated difference text, geo amount.
 */
package app.belvalio

import java.io.Serializable
import java.math.BigInteger

data class BelvalioHome (
    val balanceGeoReward: BigInteger,
    val diffGeoAggregated: String,
    val geo:GeoAmountSymbol
) : Serializable
