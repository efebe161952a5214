/*
 * Reports errors for binding fragments. It writes the generic error message and the throwable to
 * the file cache under the subclass's log tag, then shows that same message as a toast on the main
 * thread, whatever the throwable was.
 */
package app.ui

import android.content.Context
import androidx.viewbinding.ViewBinding
import app.concurrent.ThreadUtils
import app.di.AppComponent
import app.dialog.WaveToast
import app.mvp.ActivityProvider
import app.mvp.BindingFragment
import app.mvp.PresenterView
import app.presenter.FragmentPresenter
import com.obvovo.R

abstract class ErrorHandlingFragment<
        V : PresenterView,
        N : ActivityProvider,
        P : FragmentPresenter<V, N>,
        B : ViewBinding
        >
: BindingFragment<V, N, P, B>()
{
    override fun reportError(e: Throwable)
    {
        val message: String = requireContext().getString(R.string.error_generic)

        AppComponent.getInstance()
            .getFileCache()
            .logError(logTag, message, e)

        ThreadUtils.runOnMainThread {
            WaveToast.showWaveToast(activity as Context, message, -1, -1)
        }
    }
}
