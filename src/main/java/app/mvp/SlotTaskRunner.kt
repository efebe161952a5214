/*
 * On the main thread, runs the task if the queue is resumed, else stores it in slotTasks at its
 * index, replacing any earlier task held in that slot.
 */
package app.mvp

import com.evtadex.libs.architecture.ui.LifecycleActiveQueue

internal class SlotTaskRunner(private val queue: LifecycleActiveQueue, private val task: () -> Unit, private val index: Int) : () -> Unit {
    override fun invoke() {
        when {
            queue.resumed -> task()
            else -> queue.slotTasks[index] = task.also { queue.logger?.trace("LifecycleActiveQueue", "${queue.logPrefix} Slotting ($index) task for later due to not being alive") }
        }
    }
}
