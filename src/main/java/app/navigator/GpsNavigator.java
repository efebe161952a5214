/*
 * GPS navigator adding show and hide for the GPS dialog.
 */
package app.navigator;

public interface GpsNavigator extends BaseNavigator {
    void showGpsDialog();
    void hideGpsDialog();
}
