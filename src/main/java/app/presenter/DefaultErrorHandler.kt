package app.presenter

import app.mvp.ActivityProvider
import app.mvp.PresenterView

/**
 * Logs the error and reports it to the presenter's view
 */
class DefaultErrorHandler(private val presenter: FragmentPresenter<PresenterView, ActivityProvider>) :
    (String, Throwable) -> Unit {
    /**
     * view must still be attached; the !! throws when it is null.
     */
    override fun invoke(tag: String, exception: Throwable) {
        presenter.logger.error(tag, "Default error callback: ", exception)
        presenter.view!!.reportError(exception)
    }
}
