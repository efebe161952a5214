/*
 * Map-picker navigator adding pending requests, loading and error display.
 */
package app.navigator;

public interface MapPickerNavigator extends BaseNavigator {

    void showPendingRequests();

    void showMapLoading();

    void showMapError();
}
