/*
 * Shows a MapPresenter failure on the map screen, with the type given at construction choosing the
 * wording. Every type first hides progress and maps WaveErrors codes the same way: -1 to the
 * no-connection screen, 401 to the unauthorized dialog and 503 to the unavailable dialog. Types 0
 * and 1 run identical steps and show the generic error for any other code or any non-WaveErrors
 * throwable. Every other type instead logs a warning through the presenter's settings and shows
 * the meeting-point error.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;
import app.navigator.LocationNavigator;
import app.ui.MapFragment;
import kotlin.jvm.internal.Intrinsics;

public final class PresenterErrorTask implements Runnable {
    public final int type;
    public final MapPresenter presenter;
    public final Throwable exception;

    public PresenterErrorTask(MapPresenter mapPresenter, Throwable th, int i) {
        this.type = i;
        this.presenter = mapPresenter;
        this.exception = th;
    }

    @Override
    public final void run() {
        // Each branch returns after showing exactly one screen or message, so no case falls
        // through into the next.
        switch (this.type) {
            case 0:
                BasePresenter basePresenter = this.presenter;
                Throwable th = this.exception;
                // These checks throw if the presenter or the exception is null, before any view is
                // touched.
                Intrinsics.checkNotNullParameter(basePresenter, "this$0");
                Intrinsics.checkNotNullParameter(th, "$exception");
                ((MapFragment) basePresenter.view).hideProgress();
                // Only WaveErrors carries an errorCode; any other Throwable goes straight to the
                // generic message.
                if (th instanceof WaveErrors) {
                    // Example: code 500 is not -1, not 401 and not 503, so the generic message is
                    // shown; only an exact 503 reaches the unavailable dialog.
                    int i = ((WaveErrors) th).errorCode;
                    if (i == -1) {
                        ((LocationNavigator) basePresenter.navigator).showNoConnection();
                        return;
                    } else if (i == 401) {
                        ((LocationNavigator) basePresenter.navigator).showUnauthorizedDialog();
                        return;
                    } else if (i != 503) {
                        ((MapFragment) basePresenter.view).showMessage(R.string.error_generic);
                        return;
                    } else {
                        ((LocationNavigator) basePresenter.navigator).showUnavailableDialog();
                        return;
                    }
                } else {
                    ((MapFragment) basePresenter.view).showMessage(R.string.error_generic);
                    return;
                }
            // Same mapping as type 0, step for step.
            case 1:
                BasePresenter basePresenter2 = this.presenter;
                Throwable th2 = this.exception;
                Intrinsics.checkNotNullParameter(basePresenter2, "this$0");
                Intrinsics.checkNotNullParameter(th2, "$exception");
                ((MapFragment) basePresenter2.view).hideProgress();
                if (th2 instanceof WaveErrors) {
                    int i2 = ((WaveErrors) th2).errorCode;
                    if (i2 == -1) {
                        ((LocationNavigator) basePresenter2.navigator).showNoConnection();
                        return;
                    } else if (i2 == 401) {
                        ((LocationNavigator) basePresenter2.navigator).showUnauthorizedDialog();
                        return;
                    } else if (i2 != 503) {
                        ((MapFragment) basePresenter2.view).showMessage(R.string.error_generic);
                        return;
                    } else {
                        ((LocationNavigator) basePresenter2.navigator).showUnavailableDialog();
                        return;
                    }
                } else {
                    ((MapFragment) basePresenter2.view).showMessage(R.string.error_generic);
                    return;
                }
            // Reached for every type other than 0 and 1, including negative values.
            default:
                BasePresenter basePresenter3 = this.presenter;
                Throwable th3 = this.exception;
                Intrinsics.checkNotNullParameter(basePresenter3, "this$0");
                Intrinsics.checkNotNullParameter(th3, "$exception");
                ((MapFragment) basePresenter3.view).hideProgress();
                if (th3 instanceof WaveErrors) {
                    int i3 = ((WaveErrors) th3).errorCode;
                    if (i3 == -1) {
                        ((LocationNavigator) basePresenter3.navigator).showNoConnection();
                        return;
                    } else if (i3 == 401) {
                        ((LocationNavigator) basePresenter3.navigator).showUnauthorizedDialog();
                        return;
                    } else if (i3 != 503) {
                        // Logs the numeric code in the message, together with the throwable; for
                        // example, code 500 gives text ending in "code error: 500".
                        basePresenter3.settings.logWarning("MapPresenter", Intrinsics.stringPlus("Error when try to add/remove meeting point, code error: ", Integer.valueOf(i3)), th3);
                        ((MapFragment) basePresenter3.view).showMessage(R.string.error_putting_meeting_point);
                        return;
                    } else {
                        ((LocationNavigator) basePresenter3.navigator).showUnavailableDialog();
                        return;
                    }
                } else {
                    // A non-WaveErrors failure is logged without a code, then the same
                    // meeting-point message is shown.
                    basePresenter3.settings.logWarning("MapPresenter", "Error when try to add/remove meeting point", th3);
                    ((MapFragment) basePresenter3.view).showMessage(R.string.error_putting_meeting_point);
                    return;
                }
        }
    }
}
