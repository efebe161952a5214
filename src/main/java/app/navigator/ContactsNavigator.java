/*
 * Contacts navigator adding profile and login screen transitions to BaseNavigator.
 */
package app.navigator;

public interface ContactsNavigator extends BaseNavigator {

    void showProfile();

    void showLogin();
}
