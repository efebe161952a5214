/*
 * Navigator adding splash, onboarding and home screen transitions.
 */
package app.navigator;

public interface WaveNavigator extends BaseNavigator {

    void showSplash();

    void showOnboarding();

    void showHome();
}
