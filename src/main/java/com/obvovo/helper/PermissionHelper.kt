package com.obvovo.helper

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionHelper {

    interface PermissionCallback {
        fun onPermissionGranted()

        /**
         * asSettings is true when the user refused for good, so only the app settings can grant it.
         */
        fun onPermissionRejected(asSettings: Boolean)
    }

    /**
     * The permissions the "stay at home" screens need before they show the counters.
     */
    fun hasPermissions(context: Context): Boolean = hasLocationPermission(context)

    fun hasLocationPermission(context: Context): Boolean =
        granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    fun hasStoragePermission(context: Context): Boolean =
        granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun granted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
}
