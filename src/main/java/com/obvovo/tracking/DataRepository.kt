package com.obvovo.tracking

import android.util.Log

/**
 * Log sink of the "stay at home" screens.
 */
class DataRepository {

    fun log(tag: String, message: String, source: String? = null) {
        Log.d(source ?: tag, if (source != null) "$tag: $message" else message)
    }

    fun logError(tag: String, message: String, e: Throwable?, source: String? = null) {
        Log.e(source ?: tag, "$tag: $message", e)
    }
}
