/*
 * No-argument callback that opens the store through AppUpdateHelper, passing the activity and the
 * logger.
 */
package app.dialog

import android.app.Activity
import app.core2.AppUpdateHelper
import app.logging.Logger2

class ShowRateDialogAction(private val activity: Activity, private val rateCallback: Logger2) : () -> Unit {
    override fun invoke() {
        AppUpdateHelper.openStore(activity, rateCallback)
    }
}
