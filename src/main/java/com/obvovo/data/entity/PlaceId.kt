package com.obvovo.data.entity

/**
 * The id of a place of the places service.
 */
data class PlaceId(val value: String)
