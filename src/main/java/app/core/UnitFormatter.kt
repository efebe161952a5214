package app.core

import app.belvalio.GeoAmountSymbol
import java.math.BigDecimal
import java.math.BigInteger
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object UnitFormatter {
    /* Unit symbols with the power of ten (counted in aG) at which each one begins
*/
    val PREFIXES = arrayOf<UnitPrefix>(UnitPrefix("aG", 0), UnitPrefix("fG", 3), UnitPrefix("pG", 6), UnitPrefix("nG", 9),
                UnitPrefix("μG", 12), UnitPrefix("mG", 15), UnitPrefix("GEO", 18), UnitPrefix("KG", 21),
                UnitPrefix("MG", 24), UnitPrefix("GG", 27))

    fun format(integer: BigInteger): GeoAmountSymbol  {
        val prefixes = PREFIXES
        var symbol: String
        var value: Double
        var presentation: String
        // Digit count minus one: 1500 has magnitude 3, and 0 through 9 give 0.
        val magnitude = integer.abs().toString().length - 1

        if (integer != BigInteger.ZERO) {
            var pref = prefixes[0]
            var i: Int = 0

            // Picks the prefix whose range [exponent, next exponent) holds magnitude, e.g. 19
            // gives GEO; GG takes everything from 27 up.
            while (i < prefixes.size) {
                val pref1 = prefixes[i]
                i++

                if (i != prefixes.size) {
                    val pref2 = prefixes[i]
                    if (pref1.exponent <= magnitude && magnitude < pref2.exponent) {
                        pref = pref1
                        break
                    }
                } else {
                    pref = pref1
                    break
                }
            }

            symbol = pref.symbol
            // Dividing by a power of ten always terminates, so the exact divide cannot throw; 1500
            // in fG gives 1.5.
            value = BigDecimal(integer).divide(BigDecimal.TEN.pow(pref.exponent)).toDouble()
            // E.g. 1239 becomes fG with 1.239, shown as "1.23" because digits are cut, not
            // rounded.
            presentation = BigDecimal(integer).divide(BigDecimal.TEN.pow(pref.exponent)).toDouble().let { format.format(it) }
        } else {
            // Zero is always shown in GEO as "0".
            symbol = prefixes[6].symbol
            value = 0.0
            presentation = "0"
        }

        return GeoAmountSymbol(symbol,value,presentation)
    }

    fun parse(s: String): BigInteger {
        /*
      Parse accepts integer strings only.

       Any fractional amount must be supplied to parser as a raw integer
        */
        return try {
            BigInteger(s)
        } catch (e: NumberFormatException) {
            // Unparsable input, including "1.5", yields zero, so it looks the same as a real "0".
            BigInteger.ZERO
        }

    }

    /**
     * Must stay declared before format, whose initializer reads it; object properties initialize
     * in declaration order.
     */
    val symbols: DecimalFormatSymbols = run {
        val symbols = DecimalFormatSymbols(Locale.US)
        symbols.decimalSeparator = '.'
        symbols.groupingSeparator = ','
        symbols
    }

    /* Presentation format: grouping separators, at most two decimals, rounded down
*/
    val format = run {
        // calculation precision for amount in GEO; equivalent to 1 aG
        DecimalFormat("#.######").also { format ->
            format.maximumFractionDigits = 18
            format.roundingMode = RoundingMode.DOWN
        }
        /* Note that if a limit is omitted on the left side of string, the default is unlimited digits (no
         rollups to magnitude) */

        DecimalFormat("#,###.##").also { format ->
            format.maximumFractionDigits = 2// at most two decimals
            // Fixed US symbols keep output independent of the device locale.
            format.decimalFormatSymbols = symbols
            // DOWN truncates toward zero, e.g. 2.999 shows as "2.99".
            format.roundingMode = RoundingMode.DOWN
        }
    }
}
