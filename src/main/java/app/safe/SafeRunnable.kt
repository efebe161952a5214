/*
 * Runs the wrapped action and logs any Exception through the app component's fileCache instead of
 * letting it propagate.
 */
package app.safe

import app.di.AppComponent

class SafeRunnable(val action: () -> Unit) : () -> Unit {

    override fun invoke() {
        try {
            action()
        } catch (e: Exception) {
            AppComponent.getInstance().fileCache.error("SafeRunnable", "Got ${e.localizedMessage ?: "(null)"}", e)
        }
    }

}
