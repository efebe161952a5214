/*
 * Notification navigator adding a single group-info transition.
 */
package app.navigator;

public interface NotificationNavigator extends BaseNavigator {

    void showGroupInfo();
}
