package com.obvovo

/**
 * A screen that can show and hide a loading indicator while a use case runs.
 */
interface LoadingCapable {
    fun startLoading()
    fun stopLoading()
}
