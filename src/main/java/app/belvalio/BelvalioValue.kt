package app.belvalio

import java.math.BigInteger

/**
 * An amount in aG, the smallest unit; used where an amount is printed.
 */
@JvmInline
value class BelvalioValue(val value: BigInteger)
