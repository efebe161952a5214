/*
 * Listens to a dialog whose negative button opens a second erase dialog, with a red_button
 * positive background. That dialog's buttons go to EraseConfirmListener, so erasing takes this
 * negative press followed by the second dialog's positive press.
 */
package app.presenter

import app.dialog.WaveAlertDialog
import com.obvovo.R
import com.obvovo.navigator.MainNavigatorImpl

class EraseWaveListener(private val profilePresenter: ProfilePresenter4) : WaveAlertDialog.ButtonListener {
    override fun onPositive() {
    }

    override fun onNegative() {
        // Throws ClassCastException if the model is not a MainNavigatorImpl.
        val navigator: MainNavigatorImpl = profilePresenter.model as MainNavigatorImpl
        val dialog: WaveAlertDialog = WaveAlertDialog(navigator, null)
        dialog.title = profilePresenter.getString2(R.string.erase_dialog_title)
        dialog.positiveText = profilePresenter.getString2(R.string.erase_positive_btn)
        dialog.positiveButtonBackground = R.drawable.red_button
        dialog.negativeText = profilePresenter.getString2(R.string.erase_negative_btn)
        dialog.body = profilePresenter.getString2(R.string.erase_dialog_body)
        dialog.listener = EraseConfirmListener(profilePresenter)
        dialog.show()
    }
}
