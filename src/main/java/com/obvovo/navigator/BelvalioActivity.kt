/*
 * Hosts BelvalioFragment for an address taken from the launch intent, and drives a loading dialog
 * from a work count. A monitor calls register with a LiveData of its working count. The activity
 * observes that count, showing the dialog when it rises above zero and dismissing it when it drops
 * to zero or below. One monitor is tracked at a time, and unregister removes that monitor's
 * observer and any dialog still shown.
 */
package com.obvovo.navigator

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import app.presenter.WorkLoadingHost
import base.WorkMonitor
import com.obvovo.R
import databinding.ActivityGeocashBinding
import app.di.AppComponent
import app.dialog.LoadingDialogFragment
import app.belvalio.BelvalioAddress
import app.logging.LoggerFactory
import app.mvp.BindingActivity
import app.mvp.LifecycleBound
import app.mvp.PendingTask
import app.ui.BelvalioFragment

/**
 * Hosts BelvalioFragment and shows a loading dialog whenever the registered monitor's working count
 * is above zero.
 */
class BelvalioActivity : BindingActivity<ViewBinding>(), LifecycleBound, WorkLoadingHost {
	private val logger: LoggerFactory = AppComponent.getInstance().getFileCache()

	override val lifecycleOwner: LifecycleOwner get() = this

	private val activeMonitors = HashSet<PendingTask<*>>()

	/**
	 * Holds the single registered monitor; registering a different one replaces it.
	 */
	var currentMonitor: WorkMonitor<*, *>? = null
	var workingLiveData: LiveData<Int>? = null

	// Whether the loading dialog is currently shown
	var progressShown = false

	/**
	 * Ignores any monitor other than the current one, so a stale monitor cannot dismiss a dialog
	 * that belongs to a newer one.
	 */
	override fun unregister(monitor: WorkMonitor<*, *>) {
		if (currentMonitor == monitor) {
			logger.trace(TAG, "clearing monitor $currentMonitor")
			disconnectLiveData()
			currentMonitor = null
			if (progressShown) {
				progressShown = false
				LoadingDialogFragment.dismissLoading(supportFragmentManager)
			}
		}
	}

	override fun register(monitor: WorkMonitor<*, *>,
		workingLiveData: LiveData<Int>) {
		// Returning early keeps the same monitor from stacking a second observer on its LiveData.
		if (currentMonitor == monitor) return
		// Drops the observers on the previous LiveData so the old count can no longer toggle the
		// dialog.
		disconnectLiveData()
		currentMonitor = monitor

		this.workingLiveData = workingLiveData
		observe(workingLiveData) {
			logger.trace(TAG, "Working live data at $it")
			// progressShown keeps show and dismiss from repeating: counts 0, 2, 1, 0 show the
			// dialog once at 2, do nothing at 1, and dismiss it at 0.
			if (it > 0 && progressShown.not()) {
				progressShown = true
				LoadingDialogFragment.showLoading(supportFragmentManager)
			} else if (it < 1 && progressShown) {
				progressShown = false
				LoadingDialogFragment.dismissLoading(supportFragmentManager)
			}
		}
	}

	fun disconnectLiveData() {
		logger.trace(TAG, "Disconnecting $workingLiveData")
		workingLiveData?.removeObservers(this)
	}

	override fun createBinding(inflater: LayoutInflater): ViewBinding {
		val view = inflater.inflate(R.layout.activity_belvalio, null, false)
		val flContent = ViewBindings.findChildViewById<FrameLayout>(view, R.id.flContent)
		if (flContent == null) {
			val resourceName = view.resources.getResourceName(R.id.flContent)
			throw NullPointerException("Missing required view with ID: " + resourceName)
		}
		val rootLayout = view as ConstraintLayout
		return ActivityGeocashBinding(rootLayout, flContent, rootLayout)
	}

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Runs only on first creation; after recreation the fragment manager restores the existing
		// fragment, and replacing it here would swap in a fresh instance.
		if (savedInstanceState == null) {
			// The extras must hold a BelvalioAddress. Missing extras throw NullPointerException,
			// and a wrong type throws ClassCastException.
			val address = intent.extras!!.getSerializable("arg_belvalio_address") as BelvalioAddress
			val belvalioFragment = BelvalioFragment()
			belvalioFragment.arguments =
				Bundle().apply { putSerializable("arg_belvalio_address", address) }
			supportFragmentManager.beginTransaction()
				.replace((binding!! as ActivityGeocashBinding).flContent.id, belvalioFragment).commit()
		}
	}

	companion object {
		private const val TAG = "BelvalioActivity"
	}
}
