/*
 * Presenter that pairs a WelcomeView with a WaveNavigator and adds nothing to BasePresenter.
 */
package app.presenter;

import app.navigator.WaveNavigator;
import app.ui.WelcomeView;

public class ProfilePresenter extends BasePresenter<WelcomeView, WaveNavigator> {
    public ProfilePresenter(WelcomeView welcomeView, WaveNavigator waveNavigator) {
        super(welcomeView, waveNavigator);
    }

}
