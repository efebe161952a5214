/*
 * Contract the host activity implements so that FragmentPresenter can register and unregister its
 * worker count LiveData.
 */
package app.presenter

import androidx.lifecycle.LiveData

interface WorkLoadingHost {
    fun register(presenter: FragmentPresenter<*, *>, counter: LiveData<Int>)
    fun unregister(presenter: FragmentPresenter<*, *>)
}
