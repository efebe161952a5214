/*
 * Contract shared by every navigator interface shown here: dialogs, toasts, string lookup,
 * location permission, keyboard and web-page calls, implemented by BaseNavigatorActivity.
 */
package app.navigator;

public interface BaseNavigator {
    void showUnavailableDialog();

    String getFormattedString(int resId, String condition);

    String getAppString(int resId);

    void requestLocationCheck();

    void showToast(String message);

    void requestLocationPermission();

    void openWebPage(String url);

    void showUnauthorizedDialog();

    String getPluralString(int resId, int items);

    void showKeyboard();

    void showNoConnection();

    void hideKeyboard();
}
