package com.obvovo

/**
 * A use case that shows the loading indicator of the screen it is attached to.
 */
interface FragmentUseCase {
    fun setLoadingCapable(loadingCapable: LoadingCapable?)

    fun attachTo(loadingCapable: LoadingCapable) = setLoadingCapable(loadingCapable)
}
