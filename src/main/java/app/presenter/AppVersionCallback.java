/*
 * Receives the result of the app-version fetch that LocationLookupStarter runs on its own thread,
 * and hands it to MainPresenter on the main thread. Both outcomes post a Runnable through a
 * Handler bound to the presenter context's main looper. A failure goes to ErrorRunnable with type
 * 0, which CountryListCallback posts with type 1, and a fetched AppVersion goes to
 * SplashVersionCheckRunnable.
 */
package app.presenter;

import android.os.Handler;

import app.callback.ResultCallback;
import com.obvovo.data.entity.AppVersion;

import java.util.Objects;

public class AppVersionCallback implements ResultCallback {
    public final MainPresenter presenter;

    public AppVersionCallback(MainPresenter mainPresenter) {
        this.presenter = mainPresenter;
    }

    @Override
    public void onFailure(Throwable th) {
        MainPresenter mainPresenter = this.presenter;
        Objects.requireNonNull(mainPresenter);
        new Handler(mainPresenter.getContext().getMainLooper()).post(new ErrorRunnable(mainPresenter, th, 0));
    }

    @Override
    public void onSuccess(Object obj) {
        AppVersion version = (AppVersion) obj;
        MainPresenter mainPresenter = this.presenter;
        Objects.requireNonNull(mainPresenter);
        new Handler(mainPresenter.getContext().getMainLooper()).post(new SplashVersionCheckRunnable(mainPresenter, version));
    }
}
