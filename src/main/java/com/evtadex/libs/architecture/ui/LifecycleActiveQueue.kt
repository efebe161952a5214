package com.evtadex.libs.architecture.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.logging.Logger2 as Logger
import app.concurrent.MainThreadRunner
import app.concurrent.ThreadUtils
import app.mvp.QueueTaskRunner

/**
 * Runs tasks on the main thread only while a [LifecycleOwner] is resumed.
 * Any task sent in while not resumed will be queued
 * till [DefaultLifecycleObserver.onResume]. Once the [LifecycleOwner] reaches
 * [DefaultLifecycleObserver.onResume], the queue gets cleared out and all tasks will run.
 */
open class LifecycleActiveQueue : DefaultLifecycleObserver, MainThreadRunner {
	/**
	 * False until the first onResume, so anything sent before then waits in pendingTasks.
	 */
	var resumed = false
	@JvmField
	var logger: Logger? = null
	var pendingTasks = ArrayList<Function0<Unit>>(2)
	var slotTasks = HashMap<Int, Function0<Unit>>(4)
	var logPrefix: String? = ""

	/**
	 * Queue the task without a key to swap out by
	 */
	fun queueTask(task: Function0<Unit>) {
		// The resumed check and list changes all happen on the main thread, so the collections
		// need no locking.
		ThreadUtils.runOnMainThread {
			if (resumed) {
				task()
			} else {
				logger?.trace(TAG, logPrefix+" Queuing task for later due to not being alive");
				pendingTasks.add(task)
			}
		}

	}

	override fun runOnMainThread(task: Function0<Unit>) =
		queueTask(task)

	/**
	 * Run all pending tasks and all slot tasks, removing each one as it is posted
	 */
	override fun onResume(lifecycleOwner: LifecycleOwner) {
		resumed = true;
		// Tasks are posted rather than run inline, so they run after onResume returns. removeAt(0)
		// keeps them in the order they were queued.
		while (pendingTasks.isNotEmpty()) {
			logger?.trace(TAG, logPrefix + " Running queued task on resume");
			ThreadUtils.postToMainThread(QueueTaskRunner(this, pendingTasks.removeAt(0), null))
		}

		// Keys are copied first so the map is not changed while it is being iterated.
		slotTasks.keys.toIntArray().forEach { key ->
			slotTasks.remove(key)?.also {
				logger?.trace(TAG, logPrefix + " Running slot task on resume");
				ThreadUtils.postToMainThread(QueueTaskRunner(this, it, key));
			}
		}
	}

	/**
	 * Stop running tasks directly on pause
	 */
	override fun onPause(lifecycleOwner: LifecycleOwner) {
		// From now on, new tasks are queued until the next onResume.
		resumed = false
	}

	/**
	 * Stop observing the lifecycle on destroy
	 */
	override fun onDestroy(lifecycleOwner: LifecycleOwner) {
		// Queued tasks are not cleared here; they stay pending because no further onResume
		// arrives.
		lifecycleOwner.lifecycle.removeObserver(this)
	}

	companion object {
		private const val TAG = "LifecycleActiveQueue"
	}
}
