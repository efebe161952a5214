/*
 * Presenter with an input of type I; at start2 a null input is filled from the view's value before
 * the base start runs, and an input set earlier is kept.
 */
package app.presenter

import app.mvp.ActivityProvider
import app.mvp.ValueView

abstract class ParameterizedPresenter<I, V : ValueView<I>, N : ActivityProvider> :
    FragmentPresenter<V, N>() {
    var input: I? = null

    override fun start2() {
        logger.trace(view!!.logTag, "onViewStart with input parameters")

        if (input == null) {
            input = view!!.value
        }

        super.start2()
    }
}
