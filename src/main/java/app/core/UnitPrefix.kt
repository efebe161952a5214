/*
 * Pairs a unit symbol with a power-of-ten exponent and compares instances by both fields together.
 */
package app.core

class UnitPrefix(var symbol:String,var exponent:Int) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is UnitPrefix) return false

        val otherGUnit = other as UnitPrefix?

        if (if (this.symbol != null) this.symbol != otherGUnit!!.symbol else otherGUnit!!.symbol != null) {
            return false
        } else {
            return this.exponent == otherGUnit.exponent
        }
    }

    override fun hashCode(): Int {
        val result = this.symbol.hashCode()
        // Mixes both fields with multiplier 31, so prefixes that are equal also hash equally.
        val result1 = 31 * result + this.exponent
        return result1
    }

    override fun toString():String {
        return  "GUnit(unit=" + this.symbol + ", factor=" + this.exponent + ')'
    }
}
