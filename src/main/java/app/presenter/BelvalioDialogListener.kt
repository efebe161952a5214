package app.presenter

import app.dialog.WaveAlertDialog
import com.obvovo.components.BelvalioUtilsAndroid

class BelvalioDialogListener(private val profilePresenter: ProfilePresenter4) : WaveAlertDialog.ButtonListener {
    /**
     * Both buttons open belvalio. The dialog offers no way to decline.
     */
    override fun onPositive() {
        BelvalioUtilsAndroid.openBelvalio(profilePresenter.view.requireContext(), profilePresenter.settings)
    }

    override fun onNegative() {
        BelvalioUtilsAndroid.openBelvalio(profilePresenter.view.requireContext(), profilePresenter.settings)
    }
}
