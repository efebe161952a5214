/*
 * Carries the three arguments of the location-permission screen, read back from the Bundle that
 * ToPermissionsDirections fills under the same three key constants. fromBundle demands the name
 * and next-destination keys, and treats popBack as optional with false as its default.
 */
package com.obvovo.fragments

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of LocationFragment (see ToPermissionsDirections), written by hand in the shape the
 * Safe Args plugin generates: navArgs() finds fromBundle by reflection.
 */
class LocationFragmentArgs(
    private val name: String,
    private val nextDestination: Int,
    private val popBack: Boolean
) : NavArgs {

    fun introName(): String = name

    fun nextDirections(): Int = nextDestination

    fun shouldPopBack(): Boolean = popBack

    companion object {
        const val ARG_NAME = "name"
        const val ARG_NEXT_DESTINATION = "nextDestination"
        const val ARG_POP_BACK = "popBack"

        @JvmStatic
        fun fromBundle(bundle: Bundle): LocationFragmentArgs {
            bundle.classLoader = LocationFragmentArgs::class.java.classLoader
            if (!bundle.containsKey(ARG_NAME)) {
                throw IllegalArgumentException("Required argument \"$ARG_NAME\" is missing")
            }
            if (!bundle.containsKey(ARG_NEXT_DESTINATION)) {
                throw IllegalArgumentException("Required argument \"$ARG_NEXT_DESTINATION\" is missing")
            }
            // A key that is present but holds a null string gives an empty name; a value of
            // another type under the next-destination key reads as 0.
            return LocationFragmentArgs(
                bundle.getString(ARG_NAME) ?: "",
                bundle.getInt(ARG_NEXT_DESTINATION),
                bundle.getBoolean(ARG_POP_BACK, false)
            )
        }
    }
}
