package app.navigator;

/**
 * The one-way link screen's navigator: the shared BaseNavigator operations, and closing the
 * dialog shown over the screen.
 */
public interface MapNavigator extends BaseNavigator {

    void dismissDialog();
}
