/*
 * Combines the error-reporting binding fragment base with ValueView, so a subclass supplies a
 * typed input value alongside its presenter, view and binding.
 */
package app.ui

import androidx.viewbinding.ViewBinding
import app.mvp.ActivityProvider
import app.mvp.PresenterView
import app.mvp.ValueView
import app.presenter.FragmentPresenter

abstract class BaseBindingFragment<
        V : PresenterView,
        N : ActivityProvider,
        P : FragmentPresenter<V, N>,
        B : ViewBinding,
        I : Any
        >
: ErrorHandlingFragment<V, N, P, B>(), ValueView<I>
