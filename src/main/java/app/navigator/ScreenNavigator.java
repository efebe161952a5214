/*
 * Navigator for screens that only need a close action.
 */
package app.navigator;

public interface ScreenNavigator extends BaseNavigator {

    void closeScreen();
}
