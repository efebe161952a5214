/*
 * Serializable snapshot pairing a home summary with its transaction list.
 */
package app.belvalio

import java.io.Serializable

data class BelvalioData(
    val home: BelvalioHome,
    val transactions: List<BelvalioTransaction>) : Serializable
