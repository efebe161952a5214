/*
 * Loads Belvalio data for the address in the fragment's input and reports failures through an
 * error dialog. The init block builds the use case through LoadingUseCaseFactory and wires it to
 * the presenter's queue, monitor and work observer before any fetch. lazyStart then fetches,
 * pushing results into dataLiveData or routing errors to showError. An OnDismissErrorDialogEvent,
 * handled once lazyStart registers for it, makes the host go back.
 */
package com.obvovo.presenter

import android.os.Bundle
import base.MonitorReference
import app.presenter.ParameterizedPresenter
import com.obvovo.R
import app.concurrent.Event
import app.di.AppComponent
import app.belvalio.BelvalioData
import app.mvp.ActivityProvider
import mvp.PresenterLiveData
import app.ui.BelvalioFragment
import app.usecase.BaseUseCase
import app.usecase.GetBelvalioUseCase
import app.util.ExceptionUtils

class BelvalioPresenter :
	ParameterizedPresenter<BelvalioFragment.Input, BelvalioFragment, ActivityProvider>(){
	val loadingUseCase: GetBelvalioUseCase

	/**
	 * The cast below fails if the factory returns anything but GetBelvalioUseCase.
	 */
	init {
		// Create the use case and attach it to this presenter's queue, monitor and working state
		val useCase: (AppComponent) -> BaseUseCase<*> = LoadingUseCaseFactory
		val loader = useCase(AppComponent.getInstance())
		loader.taskQueue = activeQueue
		loader.monitor = MonitorReference(this)
		loader.addObserver(workObserver)
		observedWorkers.add(loader)
		loadingUseCase = loader as GetBelvalioUseCase
	}

	val dataLiveData = PresenterLiveData<BelvalioData>()
	/**
	 * Requires view and input to be set; the !! calls throw otherwise.
	 */
	override fun lazyStart() {
		logger.trace(view!!.logTag, "lazyStart")
		logger.track("OPEN_EARN_REWARDS");
		logger.trace(TAG, "Would use '${input!!.address}'");
		loadingUseCase
			.fetchBelvalio(
				input!!.address.value,
				{showError(it);},
				dataLiveData::setValue);
		eventTracker.register(this, OnDismissErrorDialogEvent::class.java.simpleName,
			::onDismissErrorDialogEvent)
	}

	private fun showError(throwable: Throwable) {
		var throwable = throwable
		// Unwraps first so the logged error is the underlying cause rather than its wrapper.
		throwable = ExceptionUtils.unwrap(throwable)
		logger.error(TAG, "Bad error", throwable)
		val view = view!!
		// The shown text is always the generic error string, whatever the throwable.
		val message = view.requireContext().getString(R.string.error_generic)
		val childFragmentManager = view.childFragmentManager
		var errorDialog = BelvalioFragment.BelvalioErrorDialog()
		errorDialog.arguments = Bundle().apply { putString("arg_message", message) }
		errorDialog.show(childFragmentManager, "BelvalioViewErrorDialog")
	}

	class OnDismissErrorDialogEvent : Event

	private fun onDismissErrorDialogEvent(event: OnDismissErrorDialogEvent) {
		host!!.handleBack()
	}

	companion object {
		private const val TAG = "BelvalioPresenter"
	}
}
