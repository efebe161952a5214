/*
 * Lets a presenter reach its hosting activity and ask it to go back.
 */
package app.mvp

import androidx.appcompat.app.AppCompatActivity

interface ActivityProvider {
    fun getHostActivity(): AppCompatActivity
    fun handleBack()
}
