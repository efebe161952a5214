/*
 * Sign-up flow navigator: terms, phone, code, profile, password and welcome steps.
 */
package app.navigator;

public interface SignUpNavigator extends BaseNavigator {

    void showTerms();

    void showPhoneInput();

    void showCodeInput();

    void showProfileSetup();

    void showPasswordInput();

    void showWelcome();
}
