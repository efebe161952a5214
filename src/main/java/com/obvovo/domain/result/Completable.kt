package com.obvovo.domain.result

/**
 * The outcome of a use case: a value, or the exception that stopped it.
 */
sealed class Completable<out T>

class Success<out T>(val value: T) : Completable<T>()

class Failure(val exception: Exception) : Completable<Nothing>()
