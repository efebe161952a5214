/*
 * Handles the erase confirmation dialog. Confirming shows progress and runs CurrentUserTask with a
 * UserRefreshCallback on a new background thread; declining returns to the inbox.
 */
package app.presenter

import app.dialog.WaveAlertDialog
import app.usecase.CurrentUserTask
import app.usecase.UserHolder

class EraseConfirmListener(private val profilePresenter: ProfilePresenter4) : WaveAlertDialog.ButtonListener {
    override fun onPositive() {
        profilePresenter.view.showProgress()
        val userHolder: UserHolder = profilePresenter.userUseCase
        val callback: UserRefreshCallback = UserRefreshCallback(profilePresenter)
        Thread(CurrentUserTask(userHolder, callback)).start()
    }

    override fun onNegative() {
        profilePresenter.model.showInbox()
    }
}
