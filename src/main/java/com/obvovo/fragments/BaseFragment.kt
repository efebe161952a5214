/*
 * Base for view-binding fragments that share a logging tracker, a lifecycle-bound queue and a
 * loading dialog. onCreate attaches the queue to the lifecycle. onCreateView then inflates the
 * binding, which lives until onDestroyView clears it. createUseCase hands each use case the same
 * queue, while bindUseCase attaches a use case to the fragment itself. Loading show and hide calls
 * are posted to the main thread, so they may come from any thread.
 */
package com.obvovo.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AnyThread
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.obvovo.AndroidDependencyInjector
import com.obvovo.FragmentUseCase
import com.obvovo.LoadingCapable
import com.obvovo.QueueAwareUseCase
import com.obvovo.R
import com.obvovo.components.LoadingDialogManager
import com.obvovo.components.ToastHelper
import com.obvovo.helper.LifecycleActiveQueue
import com.obvovo.helper.MainThreadDispatcher
import com.obvovo.navigator.StayAtHomeNavigatorImpl

abstract class BaseFragment<B: ViewBinding> : Fragment(), LoadingCapable {

    /**
     * Holds the binding only between onCreateView and onDestroyView, and is null at other times.
     */
    private var _binding: B? = null

    private val loadingDialog by lazy {
        LoadingDialogManager()
    }

    protected val tracker by lazy {
        AndroidDependencyInjector.getInstance().getDataRepository()
    }

    protected val activeQueue = LifecycleActiveQueue()

    /**
     * Throws when read outside the view lifecycle, for example from a callback that fires after
     * onDestroyView.
     */
    protected val binding get() = _binding!!
    /**
     * Throws if the host activity is missing or is not a StayAtHomeNavigatorImpl.
     */
    protected val navigator get() = activity as StayAtHomeNavigatorImpl

    abstract val logTag: String

    @AnyThread
    fun logError(exception: Exception) {
        with (tracker) {
            // Falls back to toString when the exception has no localized message.
            log(
                "Base error",
                (exception.localizedMessage ?: exception.toString()),
                logTag
            )
        }

        // Skips the toast when the fragment has no activity.
        activity?.let { context ->
            ToastHelper.showToast(context, getString(R.string.error_generic))
        }
    }

    protected abstract fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): B

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Ties the queue to this fragment's lifecycle and gives it the tracker.
        activeQueue.attach(lifecycle, tracker)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = inflateBinding(inflater, container)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    protected fun <U: FragmentUseCase> bindUseCase(useCase: U) : U {
        useCase.attachTo(this)
        return useCase
    }

    protected fun <U: QueueAwareUseCase> createUseCase(useCaseCreator: AndroidDependencyInjector.() -> U) : U {
        // The lambda runs with the injector instance as receiver, so it can call its factory
        // methods directly.
        val useCase = AndroidDependencyInjector.getInstance().useCaseCreator()
        useCase.attachQueue(activeQueue)
        return useCase
    }

    override fun startLoading() {
        MainThreadDispatcher.runOnMainThread {
            loadingDialog.show(parentFragmentManager)
        }
    }

    override fun stopLoading() {
        MainThreadDispatcher.runOnMainThread {
            loadingDialog.hide(parentFragmentManager)
        }
    }
}
