/*
 * Base fragment that pairs a view binding with a BasePresenter and forwards its lifecycle to it.
 * The binding is created in onCreateView and cleared in onDestroyView. The presenter is attached
 * in onViewStateRestored, started in onStart, resumed in onResume and detached in onDestroyView,
 * so its view and host are set only while a view exists. Text watchers listed in resultListeners
 * are detached in onStop.
 */
package app.mvp

import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.viewbinding.ViewBinding

abstract class BindingFragment<V : PresenterView, N : ActivityProvider, P : BasePresenter<V, N>, B : ViewBinding> : Fragment(), PresenterView, LifecycleBound {
    abstract val presenter: P

    var binding: B? = null
        private set

    open fun onBindViews(view: View) {}
    open fun onViewReady() {}
    val pendingTasks = ArrayList<PendingTask<*>>()
    private var resultListeners = ArrayList<TextPair>()
    val registeredTasks = HashSet<PendingTask<*>>()

    /**
     * Only valid while the fragment has a view, since getViewLifecycleOwner throws
     * IllegalStateException otherwise.
     */
    override val lifecycleOwner: LifecycleOwner
        get() = getViewLifecycleOwner()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.let {
            it.logger.trace("ViewModelPresenter", "registerResults $it for $this")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // binding is set before onBindViews runs, so subclasses can use it there.
        binding = createBinding(inflater, container)
        val view = binding!!.root
        onBindViews(view)
        return view
    }

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): B

    /**
     * onDetach clears the presenter's view, so presenter code that dereferences view after this
     * throws; the binding goes too because the view hierarchy is being torn down.
     */
    override fun onDestroyView() {
        pendingTasks.clear()

        presenter.let {
            it.logger.trace("ViewModelPresenter", "onDetach ${it.view?.logTag}")
            it.onDetach()
        }

        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // presenter.view is non-null here because onAttach ran in onViewStateRestored, which comes
        // before onPause for every new view.
        val presenter = this.presenter

        presenter.logger.trace(presenter.view!!.logTag, "onViewPause")

        presenter.logger.trace(presenter.view!!.logTag, "pause")
    }

    override fun onResume() {
        super.onResume()
        val observer = getViewLifecycleOwner()
        val presenter = this.presenter
        presenter.logger.trackScreen(presenter.view!!.logTag)
        presenter.logger.trace(presenter.view!!.logTag, "onViewResume")
        // resumed lives on the presenter, which survives view recreation, so lazyStart runs only
        // on that presenter's first resume; later resumes go straight to onResume.
        if (!presenter.resumed) {
            presenter.resumed = true
            presenter.lazyStart()
        }
        presenter.logger.trace(presenter.view!!.logTag, "refreshViewObservers($observer)")
        presenter.onResume()

        for (it in pendingTasks) {
            // pending tasks hold nothing that can be run
            throw NullPointerException()
        }
    }

    override fun onStart() {
        super.onStart()
        // onViewReady runs before presenter.start2, so subclass view setup is done before the
        // presenter's start logic.
        onViewReady()

        presenter.start2()
    }

    override fun onStop() {
        super.onStop()
        // Each TextPair's watcher is removed from its TextView and the list is emptied, so no
        // watcher fires after stop.
        resultListeners.forEach {
            it.textView.removeTextChangedListener(it.textWatcher)
        }
        resultListeners.clear()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // This is attached here rather than in onCreate, so it repeats for every new view after
        // its saved state is restored, pointing the presenter back at this fragment and its
        // activity.
        presenter.onAttach(this)
    }

    data class TextPair(
        var textView: TextView,
        var textWatcher: TextWatcher
    )
}
