/*
 * Turns a background failure into UI on the main thread: WaveErrors codes -1, 503 and 401 open the
 * no-connection screen, the unavailable dialog and the unauthorized dialog respectively. Any other
 * code, and any exception that isn't a WaveErrors, is only logged through the navigator's
 * analytics logger.
 */
package app.navigator;

import com.obvovo.usesCase.error.WaveErrors;

public class ErrorRunnable implements Runnable {

    public final BaseNavigatorActivity navigator;
    public final Throwable error;

    public ErrorRunnable(BaseNavigatorActivity navigator, Throwable error) {
        this.navigator = navigator;
        this.error = error;
    }

    @Override
    public void run() {

        if (error instanceof WaveErrors) {
            WaveErrors waveErrors = (WaveErrors) error;
            // For example, errorCode 404 falls to default and is logged as a silenced error.
            switch (waveErrors.errorCode) {
                case -1:
                    navigator.showNoConnection();
                    break;
                case 503:
                    navigator.showUnavailableDialog();
                    break;
                case 401:
                    navigator.showUnauthorizedDialog();
                    break;
                default:
                    navigator.analytics.logError("BaseNavigatorImpl", "Silenced error", error);
            }
        } else {
            navigator.analytics.logError("BaseNavigatorImpl", "Silenced error", error);
        }


    }
}
