package com.obvovo.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.obvovo.R

/**
 * A message with one button. With asSettings the button opens the app's settings page, where a
 * permission refused for good can still be granted.
 */
class MessageDialog(private val activity: Activity, private val bodyRes: Int, private val asSettings: Boolean) {

    fun show() {
        val builder = AlertDialog.Builder(activity).setMessage(bodyRes)
        if (asSettings) {
            builder.setPositiveButton(R.string.sah_open_settings) { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                )
            }
            builder.setNegativeButton(android.R.string.cancel, null)
        } else {
            builder.setPositiveButton(android.R.string.ok, null)
        }
        builder.show()
    }
}
