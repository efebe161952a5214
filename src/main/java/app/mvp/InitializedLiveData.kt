package app.mvp

import androidx.lifecycle.MutableLiveData

/**
 * LiveData that holds a value from the start, so observers always get one.
 */
class InitializedLiveData<T>(initial: T) : MutableLiveData<T>(initial)
