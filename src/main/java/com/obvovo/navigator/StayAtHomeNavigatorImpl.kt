/*
 * Activity that asks for location or storage permission and reports the outcome to a
 * PermissionHelper callback. A request stores the callback, and onRequestPermissionsResult turns
 * the first grant result into a PermissionResult. onPostResume hands that result to the callback
 * once and clears both fields. Only one request is tracked at a time, so a second request replaces
 * the stored callback.
 */
package com.obvovo.navigator

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import com.obvovo.R
import com.obvovo.extensions.exhaustive
import com.obvovo.helper.PermissionHelper

class StayAtHomeNavigatorImpl : AppCompatActivity() {

    private var callback: PermissionHelper.PermissionCallback? = null
    /**
     * Set by onRequestPermissionsResult and consumed by onPostResume; null means no answer is
     * pending.
     */
    private var permissionResult: PermissionResult? = null

    /**
     * Fine location is always requested. On API 29 background location is a separate permission,
     * so it is added there; API 30+ does not accept it in the same request.
     */
    fun requestLocationPermission(callback: PermissionHelper.PermissionCallback) {
        this.callback = callback
        val params = ArrayList<String>().apply {
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            if (Build.VERSION.SDK_INT == 29) {
                add(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            }
        }
        // Location and storage share request code 1000, so the result handler cannot tell them
        // apart.
        ActivityCompat.requestPermissions(
            this,
            params.toTypedArray(),
            1000
        )
    }

    fun requestStoragePermission(callback: PermissionHelper.PermissionCallback) {
        this.callback = callback
        val params = ArrayList<String>().apply {
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        ActivityCompat.requestPermissions(
            this,
            params.toTypedArray(),
            1000
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Forces the light theme for this activity regardless of the system night mode.
        delegate.localNightMode =
            AppCompatDelegate.MODE_NIGHT_NO
        setContentView(R.layout.navigator_stay_at_home)
    }

    override fun onPostResume() {
        super.onPostResume()
        // The system delivers the permission result before the activity resumes, so the callback
        // waits until this point. Both fields are cleared before dispatch, so a later resume
        // without a new result only logs.
        val cb = callback
        val res = permissionResult
        callback = null
        permissionResult = null
        when (res) {
            PermissionResult.GRANTED -> cb?.onPermissionGranted()
            PermissionResult.REJECTED_ONCE -> cb?.onPermissionRejected(false)
            PermissionResult.REJECTED_FOREVER -> cb?.onPermissionRejected(true)
            else -> {
                // Reached on any resume with no stored result, for example the first resume after
                // onCreate.
                Log.d("StayAtHomeNavigatorImpl", "Unexpected result $res for callback $cb")
                Unit
            }
        }.exhaustive
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1000 && permissions.isNotEmpty()) {
            // Only the first permission decides the outcome. On API 29 this is fine location, so a
            // denied background permission still counts as granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionResult = PermissionResult.GRANTED
            } else {
                permissionResult = if (Build.VERSION.SDK_INT >= 23) {
                    // After a denial, a false rationale check means the user chose not to be asked
                    // again, so the result is REJECTED_FOREVER.
                    if (shouldShowRequestPermissionRationale(permissions[0])) {
                        PermissionResult.REJECTED_ONCE
                    } else {
                        PermissionResult.REJECTED_FOREVER
                    }
                } else {
                    // Below API 23 the rationale check is not used, so any denial maps to
                    // REJECTED_ONCE.
                    PermissionResult.REJECTED_ONCE
                }
            }
        }
    }
}
