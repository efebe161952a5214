/*
 * Receives whether the profile modal was already shown and acts only when it was not: it logs,
 * then shows BelvalioDialog on the view's activity. The dialog's listener stores
 * ShowAgainResetAction through eventState and traces "Won't show again".
 */
package app.presenter

import app.dialog.BelvalioDialog

class BelvalioPromptAction(private val presenter: ProfilePresenter4) :
    (Boolean) -> Unit {
    override fun invoke(modalShown: Boolean) {
        if (!modalShown) {
            presenter.settings.info("ProfilePresenter", "Showing belvalio profile modal")

            val activity = presenter.view.requireActivity()

            BelvalioDialog.show(
                activity,
                { presenter.eventState.update(ShowAgainResetAction) { presenter.settings.trace("ProfilePresenter", "Won't show again") } }
            )
        }
    }
}
