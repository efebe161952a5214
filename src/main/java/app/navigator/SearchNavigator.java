/*
 * Search navigator adding loading and empty-result states.
 */
package app.navigator;

public interface SearchNavigator extends BaseNavigator {

    void showSearchLoading();

    void showSearchEmpty();
}
