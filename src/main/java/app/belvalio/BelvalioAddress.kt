package app.belvalio

import java.io.Serializable
import java.util.Locale

data class BelvalioAddress(@JvmField val value: String) : Serializable {
    interface PlatformBelvalioAddressValidator {
        fun normalize(address: String): String
    }

    companion object : PlatformBelvalioAddressValidator {
        @JvmStatic
        val validator: PlatformBelvalioAddressValidator
            get() = this

        /**
         * Shortened for logs: the first six and the last four characters.
         */
        @JvmStatic
        fun toDisplayString(address: String): String =
            if (address.length <= 12) address else address.take(6) + "\u2026" + address.takeLast(4)

        /**
         * Locale.ROOT keeps lower-casing independent of the device locale. For example, "AB12"
         * becomes "ab12" and "a-b" throws.
         */
        override fun normalize(address: String) : String{
            // Lower-cases the address and rejects it if any char is not a lower case letter or digit
            val address = address.lowercase(Locale.ROOT)
            if (address.isEmpty()) {
                throw IllegalArgumentException("Address can't be empty '$address'")
            }
            for (letter in address) {
                // Character.isLowerCase also accepts non-ASCII lower-case letters such as 'é'.
                if (Character.isLowerCase(letter) || Character.isDigit(letter)) {
                    // OK
                } else {
                    throw IllegalArgumentException("Letter '$letter' in '$address' is not lower case or digit")
                }
            }
            return address
        }
    }
}
