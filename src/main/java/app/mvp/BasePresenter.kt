/*
 * Holds a screen's logic in a ViewModel that outlives its fragment, pointing at the fragment and
 * its activity from onAttach until onDetach. onAttach adds a LifecycleActiveQueue as an observer
 * of the fragment's lifecycle, so work routed through the queue can wait for that lifecycle.
 * onCleared empties the queue and logs any tasks left over. The started and resumed flags live on
 * the ViewModel, so first-run logic in start2 and in the fragment's onResume runs once per
 * presenter rather than once per view.
 */
package app.mvp

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import app.concurrent.EventRegistry
import app.logging.Logger2
import com.evtadex.libs.architecture.ui.LifecycleActiveQueue

abstract class BasePresenter<V : PresenterView, N: ActivityProvider> : ViewModel(), LifecycleBound {
    /**
     * Set once by start2 and never reset, so its one-time branch runs once for the presenter's
     * whole life.
     */
    var started = false
    /**
     * Set by BindingFragment.onResume just before it calls lazyStart, which is why lazyStart runs
     * only on the first resume.
     */
    var resumed = false
    abstract val errorReporter: EventRegistry
    abstract val logger: Logger2
    /**
     * Only valid between onAttach and onDetach, because reading it while view is null throws from
     * the !! operator.
     */
    override val lifecycleOwner: LifecycleOwner get() = view!!.getViewLifecycleOwner()
    var view: V? = null
    var host: N? = null
        private set
    private var pendingBlocks = ArrayList<ChannelBlock<*>>()
    protected val activeQueue = LifecycleActiveQueue()
    open fun onResume() {
        logger.trace(view!!.logTag, "resume")
        for (it in pendingTasks) {
            // pending tasks hold nothing that can be run
            throw NullPointerException()
        }
    }

    /**
     * Called the first time the Presenter View Resumes
     */
    open fun lazyStart() {
        logger.trace(view!!.logTag, "lazyStart")
    }

    /**
     * An opportunity to interact with the view subtype before onResume
     */
    open fun start2() {
        logger.trace(view!!.logTag, "onViewStart")
        if (!started) {
            started = true
            logger.trace(view!!.logTag, "start()")
        }
    }

    open fun onAttach(fragment: Fragment) {
        logger.trace("ViewModelPresenter", "onAttach $fragment")
        // These casts are unchecked, so the fragment must implement V and its activity must
        // implement N.
        @Suppress("UNCHECKED_CAST")
        view = (fragment as V)
        @Suppress("UNCHECKED_CAST")
        host = fragment.activity as N
        // The logger and prefix are set before the queue is added as an observer, so its messages
        // carry this view's tag.
        val lifecycle = view!!.getLifecycle()
        activeQueue.logger = logger
        activeQueue.logPrefix = view!!.logTag
        lifecycle.addObserver(activeQueue)
        pendingBlocks.forEach { pendingBlock ->
            // blocks carry no request key
            @Suppress("NULL_FOR_NONNULL_TYPE")
            fragment.childFragmentManager.setFragmentResultListener(null, fragment.viewLifecycleOwner, FragmentResultListener { _, bundle ->
                activeQueue.queueTask(BundleRestoreTask(bundle, pendingBlock))
            })
        }
    }

    /**
     * BindingFragment calls this from onDestroyView, so the presenter, which outlives the
     * fragment, holds no destroyed view or activity.
     */
    fun onDetach() {
        host = null
        view = null
    }

    open val pendingTasks = HashSet<PendingTask<*>>()

    /**
     * Runs when the ViewModel is finally discarded: it unregisters from errorReporter, then drops
     * queued, slotted and pending work that never ran, warning when any was left.
     */
    override fun onCleared() {
        super.onCleared()
        errorReporter.unregister(this)
        val queuedTasks = activeQueue.pendingTasks
        if (queuedTasks.size > 0) {
            activeQueue.logger?.warn("${activeQueue.logPrefix} Uh oh, was destroyed with queued tasks", "LifecycleActiveQueue")
        }
        queuedTasks.clear()
        if (activeQueue.slotTasks.size > 0) {
            activeQueue.logger?.warn("${activeQueue.logPrefix} Uh oh, was destroyed with ${activeQueue.slotTasks.size} slot tasks", "LifecycleActiveQueue")
            activeQueue.slotTasks.clear()
        }
        activeQueue.logger?.trace("LifecycleActiveQueue", "${activeQueue.logPrefix} clear()")
        pendingBlocks.clear()

        logger.trace("ViewModelPresenter", "onCleared $this")
    }

}
