package com.obvovo.data.entity

/**
 * A time in milliseconds.
 */

@JvmInline
value class Millis(val ms: Long) : BaseEntity
