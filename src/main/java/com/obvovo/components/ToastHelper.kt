/*
 * Shows a short toast from any thread by posting the call to the main thread.
 */
package com.obvovo.components

import android.content.Context
import android.widget.Toast
import com.obvovo.helper.MainThreadDispatcher

object ToastHelper {
    @JvmStatic
    fun showToast(context: Context, text: String) {
        MainThreadDispatcher.runOnMainThread {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }
}
