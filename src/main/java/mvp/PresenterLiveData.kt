package mvp

import androidx.lifecycle.MutableLiveData

/**
 * Data a presenter publishes to its view; setValue must be called on the main thread.
 */
class PresenterLiveData<T> : MutableLiveData<T>()
