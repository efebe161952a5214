/*
 * Runnable that reports a failed request for one of two screens, chosen by type. Both branches
 * send WaveErrors codes -1, 503 and 401 to the matching navigator dialog; they differ only in the
 * fallback.
 */
package app.presenter;

import com.obvovo.R;
import com.obvovo.usesCase.error.WaveErrors;

import app.navigator.CountryPickerNavigator;
import app.ui.SplashFragment;

public final class ErrorRunnable implements Runnable {

    /**
     * 0 selects the main screen branch; any other value selects the splash branch.
     */
    public final int type;

    public final MainPresenter presenter;

    public final Throwable error;

    public ErrorRunnable(MainPresenter presenter, Throwable error, int type) {
        this.type = type;
        this.presenter = presenter;
        this.error = error;
    }

    @Override
    public final void run() {
        switch (this.type) {
            // The fallback here is refreshData, used for unknown codes and for throwables that are
            // not WaveErrors. Example: errorCode 500 calls refreshData.
            case 0: {
                MainPresenter mainPresenter = this.presenter;
                Throwable failure = this.error;
                if (failure instanceof WaveErrors) {
                    int code = ((WaveErrors) failure).errorCode;
                    if (code == -1) {
                        mainPresenter.model.showNoConnection();
                        return;
                    } else if (code == 503) {
                        mainPresenter.model.showUnavailableDialog();
                        return;
                    } else if (code == 401) {
                        mainPresenter.model.showUnauthorizedDialog();
                        return;
                    } else {
                        mainPresenter.refreshData();
                        return;
                    }
                }
                mainPresenter.refreshData();
                return;
            }
            // Casts the presenter's model to CountryPickerNavigator and its view to
            // SplashFragment, so a nonzero type needs a presenter built with those types, or the
            // casts throw ClassCastException. Unknown codes and other throwables show the generic
            // error; errorCode 500 gives that message here, not a refresh.
            default: {
                BasePresenter basePresenter = this.presenter;
                Throwable failure = this.error;
                if (failure instanceof WaveErrors) {
                    int code = ((WaveErrors) failure).errorCode;
                    if (code == -1) {
                        ((CountryPickerNavigator) basePresenter.model).showNoConnection();
                        return;
                    } else if (code == 503) {
                        ((CountryPickerNavigator) basePresenter.model).showUnavailableDialog();
                        return;
                    } else if (code == 401) {
                        ((CountryPickerNavigator) basePresenter.model).showUnauthorizedDialog();
                        return;
                    } else {
                        ((SplashFragment) basePresenter.view).showMessage(R.string.error_generic);
                        return;
                    }
                }
                ((SplashFragment) basePresenter.view).showMessage(R.string.error_generic);
                return;
            }
        }
    }
}
