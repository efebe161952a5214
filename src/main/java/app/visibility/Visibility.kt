/*
 * Four visibility levels, declared from PUBLIC to PRIVATE, with ordinals in that order.
 */
package app.visibility

enum class Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE
}
