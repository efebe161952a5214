package app.usecase

import app.belvalio.SyncCounter
import app.concurrent.AppExecutor
import app.concurrent.MainThreadRunner
import app.concurrent.Ticket
import app.logging.Logger2
import base.MonitorReference
import java.util.Observable

/**
 * Base of the use cases whose running tasks a presenter counts: observers hear of every change to
 * the set of running tasks. Results reach the caller through taskQueue (the presenter's
 * lifecycle queue) on the main thread; raising pendingIds drops the results of every task
 * started before.
 */
abstract class BaseUseCase<T> : Observable() {

    open val tag: String
        get() = javaClass.simpleName

    /** Ids handed to the tasks, one more for each task. */
    val taskCounter = SyncCounter(0)

    /** Raised by the presenter when it goes away, so older tasks deliver nothing. */
    val pendingIds = SyncCounter(0)

    /** The tasks that have started and not finished. */
    val runningTasks = RunningTasks()

    /** The same set, under the name the presenters count it by. */
    val workerQueue: RunningTasks
        get() = runningTasks

    var taskQueue: MainThreadRunner? = null

    var monitor: MonitorReference? = null

    private var executor: AppExecutor? = null
    private var logger: Logger2? = null

    val appExecutor: AppExecutor
        get() = executor!!

    val tracker: Logger2
        get() = logger!!

    fun setAppExecutor(appExecutor: AppExecutor) {
        executor = appExecutor
    }

    fun setTracker(tracker: Logger2) {
        logger = tracker
    }

    /**
     * Called by a finished task: drops its ticket and tells the observers when the set changed.
     */
    internal fun finishTask(taskId: Int) {
        val changed = synchronized(runningTasks) { runningTasks.tasks.remove(Ticket(taskId)) }
        if (changed) {
            setChanged()
            notifyObservers()
        }
    }

    class RunningTasks {
        val tasks = HashSet<Ticket>()

        val items: Set<Ticket>
            get() = tasks
    }
}

/**
 * The name the presenters use for the same base.
 */
typealias FancyUseCase<T> = BaseUseCase<T>
