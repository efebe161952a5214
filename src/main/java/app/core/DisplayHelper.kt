package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.util.TypedValue

open class DisplayHelper {
    var context: Context

    /**
     * Check if network is connected or not
     *
     * @return true/false
     */
    val isNetworkConnected: Boolean
        get() {
            val connectivityManager = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // activeNetworkInfo is null when no network is active, which counts as disconnected.
            return networkInfo != null && networkInfo.isConnected
        }

    /**
     * Convert dp value to pixel values
     *
     * @param dp
     * @return float value
     */
    fun dpToPixels(dp: Float): Float {
        val resources = context.resources
        // Scales by display density, e.g. 10dp at density 2.0 gives 20 pixels.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, resources.displayMetrics)
    }

    /**
     * Screen width
     *
     * @return screen width in pixels
     */
    fun screenWidth(): Int {
        return context.resources.displayMetrics.widthPixels
    }

    constructor(context: Context, mode: Int) {
        this.context = context
    }
}
