/*
 * Wave-list screen navigator with only the shared BaseNavigator operations.
 */
package app.navigator;

public interface WaveListNavigator extends BaseNavigator {
}
