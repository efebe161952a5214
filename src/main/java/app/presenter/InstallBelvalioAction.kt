/*
 * Tracks the belvalio install request and starts the Play Store install intent from the profile
 * view's activity. If starting fails, it logs the failure, logs the unwrapped cause and shows a
 * generic error message.
 */
package app.presenter

import app.util.ExceptionUtils
import com.obvovo.R
import com.obvovo.components.BelvalioUtilsAndroid

class InstallBelvalioAction(private val receiver: Any) : () -> Unit {
    override fun invoke() {
        // The receiver must be a ProfilePresenter4, or this cast throws.
        val presenter = receiver as ProfilePresenter4
        presenter.settings.track("INSTALL_BELVALIO")
        val context = presenter.view.requireActivity()
        val tracker = presenter.settings
        tracker.info("BelvalioUtils", "Opening play store for belvalio install\u2026")
        var error: Exception?
        try {
            context.startActivity(BelvalioUtilsAndroid.installIntent)
            tracker.info("BelvalioUtils", "\u2026geocash play store install started successfully")
            error = null
        } catch (e: Exception) {
            error = e
            tracker.error("BelvalioUtils", "Failed to open play store belvalio install", error)
        }
        // error is null only when startActivity returned normally.
        if (error != null) {
            val cause = ExceptionUtils.unwrap(error)
            presenter.settings.error("ProfilePresenter", "Failed to open belvalio play store", cause)
            presenter.view.showMessage(R.string.error_generic)
        }
    }
}
