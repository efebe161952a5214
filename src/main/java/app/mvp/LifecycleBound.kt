/*
 * Gives presenters and fragments a one-call way to observe LiveData, bound to their own lifecycle
 * owner.
 */
package app.mvp

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

interface LifecycleBound {
    val lifecycleOwner: LifecycleOwner

    fun <X> observe(receiver: LiveData<X>, block: (X) -> Unit) {
        receiver.observe(lifecycleOwner, Observer(block))
    }
}
