/*
 * Successful Result holding the produced value, covariant in its type.
 */
package app.callback

data class Success<out T>(val value: T) : Result<T>() {
    override fun toString(): String = "SuccessResult(value=$value)"
}
