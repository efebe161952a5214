/*
 * Base fragment presenter that totals queued work across the use cases it observes and publishes
 * the total as LiveData to its host activity. onAttach requires the activity to implement
 * WorkLoadingHost, and onResume registers the counter. workObserver recounts whenever an observed
 * use case notifies. onCleared detaches the observer, increments pendingIds on every tracked
 * worker under its lock, clears both lists and unregisters.
 */
package app.presenter

import androidx.fragment.app.Fragment
import app.concurrent.EventRegistry
import app.logging.Logger2
import app.di.AppComponent
import app.mvp.ActivityProvider
import app.mvp.BasePresenter
import app.mvp.InitializedLiveData
import app.mvp.PresenterView
import app.usecase.FancyUseCase
import java.util.Observable
import java.util.Observer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Base presenter for fragments that reports the number of running use case workers to the hosting activity
 */
abstract class FragmentPresenter<V : PresenterView, N : ActivityProvider> :
    BasePresenter<V, N>() {
    protected val eventTracker: EventRegistry = AppComponent.getInstance().getSyncManager()

    override val logger: Logger2 = AppComponent.getInstance().getFileCache()
    override val errorReporter: EventRegistry
        get() = eventTracker

    /**
     * Starts at 0 and is updated with postValue, so workObserver can run on worker threads.
     */
    private val workerCount: InitializedLiveData<Int> = InitializedLiveData(0)
    private val workers: MutableList<FancyUseCase<*>> = ArrayList()
    // Copy-on-write: update iterates it from worker threads while onCleared clears it.
    protected val observedWorkers: MutableList<FancyUseCase<*>> = CopyOnWriteArrayList()

    var workListener: WorkLoadingHost? = null

    override fun onAttach(fragment: Fragment) {
        super.onAttach(fragment)
        val activity = fragment.activity
        workListener = if (activity is WorkLoadingHost) activity else null
        if (workListener == null) {
            // Fails fast at attach, so onResume and onCleared can rely on a host being present.
            throw IllegalStateException("The activity " + fragment.activity + " does not support work loading indicator!")
        }
    }

    override fun onResume() {
        super.onResume()
        if (workListener != null) {
            workListener!!.register(this, workerCount)
        }
    }

    override fun onCleared() {
        super.onCleared()

        for (worker in observedWorkers) {
            logger.trace(worker.tag, "Not observing " + worker.tag + " any more")
            worker.deleteObserver(workObserver)
            synchronized(worker.pendingIds) { worker.pendingIds.value++ }
        }

        for (worker in workers) {
            synchronized(worker.pendingIds) { worker.pendingIds.value++ }
        }

        observedWorkers.clear()
        workers.clear()

        if (workListener != null) {
            workListener!!.unregister(this)
        }
    }

    protected val workObserver: Observer = Observer { o: Observable?, arg: Any? ->
        val useCase = o as FancyUseCase<*>
        var count = 0

        // Each queue is read under its own lock. Example: observed queues of 2 and 3 items post 5;
        // current is used only in the trace message.
        for (worker in observedWorkers) {
            synchronized(worker.workerQueue) { count += worker.workerQueue.items.size }
        }

        val current = synchronized(useCase.workerQueue) { useCase.workerQueue.items.size }
        logger.trace(useCase.tag, "current workers is " + current + ", total is " + count)
        workerCount.postValue(count)
    }
}
