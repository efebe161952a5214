/*
 * Hides the progress indicator and sends the navigator to the inbox.
 */
package app.presenter

class WaveReloadAction(private val profilePresenter: ProfilePresenter4) : () -> Unit {
    override operator fun invoke() {
        profilePresenter.view.hideProgress()
        profilePresenter.model.showInbox()
    }
}
