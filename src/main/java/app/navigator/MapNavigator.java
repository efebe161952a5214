package app.navigator;

/**
 * Map screens need nothing beyond the shared BaseNavigator operations.
 */
public interface MapNavigator extends BaseNavigator {

}
