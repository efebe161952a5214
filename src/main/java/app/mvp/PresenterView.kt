/*
 * Contract a fragment meets to back a presenter: lifecycle access, a log tag for presenter traces,
 * and error reporting from any thread.
 */
package app.mvp

import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.NonNull
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

interface PresenterView {
    @MainThread
    @NonNull
    fun getViewLifecycleOwner(): LifecycleOwner

    val logTag: String

    @NonNull
    fun getLifecycle(): Lifecycle

    @AnyThread
    fun reportError(error: Throwable)
}
