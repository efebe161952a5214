/*
 * Sealed base for callback outcomes, either a Success value or a Failure exception.
 */
package app.callback

sealed class Result<out T>
