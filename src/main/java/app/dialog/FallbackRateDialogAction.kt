/*
 * Used as a no-argument callback. It logs a warning and shows a RateAppDialog whose send action is
 * a ShowRateDialogAction. It then logs through the use case's settingsStore and queues
 * DisableRateDialogTask on the background executor.
 */
package app.dialog

import android.app.Activity
import app.logging.Logger2
import app.usecase.UseCaseProvider
import app.usecase.DisableRateDialogTask

class FallbackRateDialogAction(private val logger: Logger2, private val activity: Activity, private val checkRateAppUseCase: UseCaseProvider) : () -> Unit {
    override fun invoke() {
        logger.warn("RateAppDialog", "Failed google dialog, retrying with custom dialog")
        val rateAppDialog = RateAppDialog(activity)
        rateAppDialog.setOnSendListener(ShowRateDialogAction(activity, logger))
        rateAppDialog.show()
        checkRateAppUseCase.settingsStore.info("CheckifShowRateAppUseCase", "Marking show rating dialog as false")
        // This runs as soon as the dialog is shown, whatever the user later picks.
        checkRateAppUseCase.appExecutor.executeInBackground(DisableRateDialogTask(checkRateAppUseCase))
    }
}
