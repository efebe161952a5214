/*
 * Handles an activity result for the profile presenter. A non-OK result, or a missing or
 * unnormalizable "address" extra, shows the belvalio error dialog unless the presenter is pending.
 * A usable address opens the model's filter dialog.
 */
package app.presenter

import android.app.Activity
import android.content.Intent
import app.belvalio.BelvalioAddress

class ActivityResultAction(
    private val profilePresenter: ProfilePresenter4, private val resultCode: Int, private val data: Intent?
) : () -> Unit {
    override fun invoke() {
        profilePresenter.settings.trace("ProfilePresenter", "resultCode $resultCode data ${data?.extras}")
        // Error code 1 marks a non-OK result and 2 a bad or missing address;
        // showBelvalioErrorDialog only logs the code.
        if (resultCode != Activity.RESULT_OK) {
            if (!profilePresenter.isPending) {
                ProfilePresenter4.showBelvalioErrorDialog(profilePresenter, 1)
            }
        } else {
            var address: String? = null
            val validator: BelvalioAddress.PlatformBelvalioAddressValidator = BelvalioAddress.validator
            val unvalidated: String? = data?.getStringExtra("address")
            if (unvalidated != null) {
                try {
                    // A normalize exception is swallowed and leaves address null, so it takes the
                    // code 2 path. A null data Intent ends there too.
                    address = validator.normalize(unvalidated)
                } catch (e: Exception) {
                }
            }
            if (address == null) {
                if (!profilePresenter.isPending) {
                    ProfilePresenter4.showBelvalioErrorDialog(profilePresenter, 2)
                }
            } else {
                profilePresenter.settings.trace("ProfilePresenter", "Got " + BelvalioAddress.toDisplayString(address))
                profilePresenter.model.showFilterDialog(BelvalioAddress(address))
            }
        }
    }
}
