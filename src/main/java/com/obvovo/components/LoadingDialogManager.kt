/*
 * Counts show and hide calls so that a single dialog appears on the first show and is dismissed
 * once the count returns to zero.
 */
package com.obvovo.components

import androidx.fragment.app.FragmentManager

/**
 * Shows one LoadingDialog while at least one use case is loading.
 */
class LoadingDialogManager {
    private var count = 0

    fun show(fragmentManager: FragmentManager) {
        count++
        if (count == 1 && fragmentManager.findFragmentByTag(TAG) == null && !fragmentManager.isStateSaved) {
            LoadingDialog().show(fragmentManager, TAG)
        }
    }

    fun hide(fragmentManager: FragmentManager) {
        // A hide with no matching show is ignored, so the count never drops below zero.
        if (count > 0) count--
        if (count == 0) {
            (fragmentManager.findFragmentByTag(TAG) as? LoadingDialog)?.dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val TAG = "stay_at_home_loading"
    }
}
