package com.obvovo.components

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.belvalio.BelvalioAddress
import app.logging.Logger2

/**
 * Intents to the rewards app: pick an address in it (the result carries "address"), view an
 * address in it, or install it from the store.
 */
object BelvalioUtilsAndroid {
    const val PACKAGE = "com.geodb.belvalio"
    const val ACTION_PICK_ADDRESS = "com.geodb.belvalio.action.PICK_ADDRESS"

    @JvmStatic
    fun createBelvalioIntent(): Intent = Intent(ACTION_PICK_ADDRESS).setPackage(PACKAGE)

    @JvmStatic
    val installIntent: Intent
        get() = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$PACKAGE"))

    /**
     * Opens the address in the rewards app; returns the failure, or null when the app opened.
     */
    @JvmStatic
    fun sendBelvalio(activity: Activity, address: BelvalioAddress): Exception? {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("belvalio://address/" + address.value))
            .setPackage(PACKAGE)
        return try {
            activity.startActivity(intent)
            null
        } catch (e: Exception) {
            e
        }
    }

    /**
     * Opens the rewards app; when it is not installed this is only logged.
     */
    @JvmStatic
    fun openBelvalio(context: Context, logger: Logger2) {
        val intent = context.packageManager.getLaunchIntentForPackage(PACKAGE)
        if (intent == null) {
            logger.warn("BelvalioUtils", "Belvalio is not installed")
        } else {
            context.startActivity(intent)
        }
    }
}
