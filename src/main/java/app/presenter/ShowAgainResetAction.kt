package app.presenter

import app.core.UserSettings

object ShowAgainResetAction :
    (UserSettings) -> Unit {
    /**
     * Setting the flag to true makes BelvalioPromptAction skip the dialog.
     */
    override fun invoke(userSettings: UserSettings) {
        userSettings.isBelvalioProfileModalShown = true
    }
}
