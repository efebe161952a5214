package app.presenter;

import android.app.Activity;

import com.obvovo.ObvoVo;
import com.obvovo.data.entity.AppVersion;

/**
 * The splash screen's version gate for a signed-in user, on the main thread: below the minor
 * version the obligatory update dialog is shown and the app goes no further; otherwise the main
 * screen opens.
 */
public class SplashVersionCheckRunnable implements Runnable {

    public final MainPresenter presenter;
    public final AppVersion version;

    public SplashVersionCheckRunnable(MainPresenter presenter, AppVersion version) {
        this.presenter = presenter;
        this.version = version;
    }

    @Override
    public void run() {
        int currentCode = presenter.geoLookup.currentVersion();
        if (currentCode < Integer.parseInt(version.getAndroidMinorVersion())) {
            ObvoVo.initialized = true;
            presenter.appVersionRepository.showUpdateDialog((Activity) presenter.model);
        } else {
            ObvoVo.initialized = false;
            presenter.model.showCountriesLoading();
        }
    }
}
