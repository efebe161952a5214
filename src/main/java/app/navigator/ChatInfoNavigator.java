/*
 * Chat-info screen navigator with only the shared BaseNavigator operations.
 */
package app.navigator;

public interface ChatInfoNavigator extends BaseNavigator {
}
