/*
 * Contact screen navigator with only the shared BaseNavigator operations.
 */
package app.navigator;

public interface ContactNavigator extends BaseNavigator {
}
