/*
 * Runs a task at once if the queue is resumed. Otherwise a task with a slot is posted to the main
 * thread as a SlotTaskRunner, and a task without one is queued.
 */
package app.mvp

import app.concurrent.ThreadUtils
import com.evtadex.libs.architecture.ui.LifecycleActiveQueue

internal class QueueTaskRunner(private val queue: LifecycleActiveQueue, private val task: () -> Unit, private val slot: Int?) : () -> Unit {
    override fun invoke() {
        when {
            queue.resumed -> task()
            slot != null -> ThreadUtils.runOnMainThread(SlotTaskRunner(queue, task, slot))
            else -> queue.queueTask(task)
        }
    }
}
