/*
 * A PresenterView that also exposes a value of type I.
 */
package app.mvp

interface ValueView<I> : PresenterView {
    val value: I
}
