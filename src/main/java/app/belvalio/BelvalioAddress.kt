package app.belvalio

import java.io.Serializable
import java.util.Locale

@JvmInline
value class BelvalioAddress(val value: String) : Serializable {
    companion object AddressValidator {
        /**
         * Locale.ROOT keeps lower-casing independent of the device locale. For example, "AB12"
         * becomes "ab12" and "a-b" throws.
         */
        fun normalize(address: String) : String{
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
