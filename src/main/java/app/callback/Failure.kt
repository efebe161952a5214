/*
 * Failed Result carrying the exception that ended the operation.
 */
package app.callback

data class Failure<out T>(val exception: Exception) : Result<T>() {
    override fun toString(): String = "ErrorResult(exception=$exception)"
}
