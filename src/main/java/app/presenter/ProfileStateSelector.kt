/*
 * Reads the isBelvalioProfileModalShown flag from UserSettings as a selector.
 */
package app.presenter

import app.core.UserSettings

object ProfileStateSelector :
    (UserSettings) -> Boolean {
    override fun invoke(userSettings: UserSettings): Boolean {
        return userSettings.isBelvalioProfileModalShown
    }
}
