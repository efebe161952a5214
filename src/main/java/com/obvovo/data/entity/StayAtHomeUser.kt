package com.obvovo.data.entity

data class StayAtHomeUser(
    val name: String,
    val email: String,
    /**
     * Time from which the user started confinement.
     */
    val confinationStartDate: Millis,
    /**
     * Number of times the user has been out of home.
     */
    val timesBeingOut: Int
)

/**
 * Builds a StayAtHomeUser from a raw millisecond Long by wrapping it in Millis.
 */
fun compatStayAtHomeUser(
    name: String,
    email: String,
    confinationStartDateMs: Long,
    timesBeingOut: Int
) : StayAtHomeUser {
    return StayAtHomeUser(
        name,
        email,
        Millis(confinationStartDateMs),
        timesBeingOut
    )
}
