/*
 * Starts an app-version fetch on a new background thread, with an AppVersionCallback that routes
 * the result back to MainPresenter on its main thread. Each startGeocoding call creates its own
 * thread and its own callback.
 */
package app.presenter;

import app.core2.AppDataWiper;
import app.usecase.AppVersionChecker;
import app.usecase.FetchAppVersionTask;

import java.util.Objects;

public class LocationLookupStarter implements AppDataWiper.ClearHost {
    public final MainPresenter presenter;

    public LocationLookupStarter(MainPresenter mainPresenter) {
        this.presenter = mainPresenter;
    }

    public void startGeocoding() {
        MainPresenter mainPresenter = this.presenter;
        AppVersionChecker geoLookup = mainPresenter.geoLookup;
        AppVersionCallback appVersionCallback = new AppVersionCallback(mainPresenter);
        Objects.requireNonNull(geoLookup);
        new Thread(new FetchAppVersionTask(geoLookup, appVersionCallback)).start();
    }
}
