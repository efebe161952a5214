/*
 * Result callback for background tasks such as FetchStatusTask: success is ignored, and each
 * failure is posted to the navigator's main looper as an ErrorRunnable so the UI reacts on the
 * main thread.
 */
package app.navigator;

import android.os.Handler;

import app.callback.ResultCallback;

public class ErrorHandler implements ResultCallback<Integer> {
    public final BaseNavigatorActivity navigator;

    public ErrorHandler(BaseNavigatorActivity navigator) {
        this.navigator = navigator;
    }

    @Override
    public void onSuccess(Integer result) {
    }

    @Override
    public void onFailure(Throwable error) {
        new Handler(navigator.getMainLooper()).post(new ErrorRunnable(navigator, error));
    }
}
