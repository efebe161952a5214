/*
 * Reports a map-screen failure. After hiding progress, it maps WaveErrors codes -1, 503 and 401 to
 * the navigator's connection, unavailable and unauthorized dialogs. Every other error shows a
 * generic message plus the navigator's location error screen.
 */
package app.presenter

import com.obvovo.R
import com.obvovo.usesCase.error.WaveErrors

class ShowErrorAction(
    private val mapPresenter: MapPresenter,
    private val error: Throwable
) : () -> Unit {
    override fun invoke() {
        mapPresenter.view.hideProgress()
        if (error is WaveErrors) {
            when (error.errorCode) {
                -1 -> mapPresenter.model.showNoConnection()
                503 -> mapPresenter.model.showUnavailableDialog()
                401 -> mapPresenter.model.showUnauthorizedDialog()
                else -> {
                    mapPresenter.view.showMessage(R.string.error_generic)
                    mapPresenter.model.showLocationError()
                }
            }
        } else {
            mapPresenter.view.showMessage(R.string.error_generic)
            mapPresenter.model.showLocationError()
        }
    }
}
