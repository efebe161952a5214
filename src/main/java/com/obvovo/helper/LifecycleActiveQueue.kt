/*
 * Runs tasks on the main thread only while an observed lifecycle is resumed, and holds the rest
 * until the next onResume. attach must be called first, because it creates the list and the slot
 * map. onResume drains both by posting their tasks to the main thread, and onDestroy drops them
 * and unregisters the observer.
 */
package com.obvovo.helper

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.obvovo.Queueable
import com.obvovo.tracking.DataRepository

class LifecycleActiveQueue : Queueable, DefaultLifecycleObserver {

    private var resumed = false
    private var queue: ArrayList<() -> Unit>? = null
    /**
     * Deferred tasks keyed by slot: a later task for the same slot replaces the earlier one, so
     * only the newest task per slot runs.
     */
    private var slots: HashMap<Int, () -> Unit>? = null

    override fun post(r: () -> Unit) {
        runOrQueue(r)
    }

    fun runOrQueue(task: () -> Unit) {
        MainThreadDispatcher.runOnMainThread {
            runOrDefer(task)
        }
    }

    fun runOrQueueInSlot(slot: Int, task: () -> Unit) {
        MainThreadDispatcher.runOnMainThread {
            if (resumed) {
                task()
            } else {
                // Before attach or after onDestroy, slots is null and the task is dropped.
                slots?.put(slot, task)
            }
        }
    }

    private fun runOrDefer(r: () -> Unit) {
        if (resumed) {
            r()
        } else {
            queue?.add(r)
        }
    }

    fun attach(lifecycle: Lifecycle, tracker: DataRepository) {
        queue = ArrayList(2)
        slots = HashMap(4)
        lifecycle.addObserver(this)
    }

    override fun onPause(owner: LifecycleOwner) {
        resumed = false
    }

    override fun onResume(owner: LifecycleOwner) {
        resumed = true
        // Queued tasks are posted rather than run inline, in the order they were added.
        while(queue!!.size > 0) {
            val r = queue!!.removeAt(0)
            MainThreadDispatcher.postToMainThread(r)
        }
        // Keys are copied to an array first, so removing entries does not change the map being
        // iterated.
        slots!!.keys.toIntArray().forEach { slot ->
            slots!!.remove(slot)?.let {
                MainThreadDispatcher.postToMainThread(it)
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        queue!!.size
        queue!!.clear()
        queue = null
        slots!!.size
        slots!!.clear()
        slots = null
        owner.lifecycle.removeObserver(this)
    }
}
