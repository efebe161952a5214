/*
 * Settings navigator adding privacy display and a named permission request.
 */
package app.navigator;

public interface SettingsNavigator extends BaseNavigator {

    void showPrivacy();

    void requestPermission(String permission);
}
