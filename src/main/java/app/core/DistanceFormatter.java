/*
 * Declares one method that turns a double distance into display text.
 */
package app.core;

public interface DistanceFormatter {
    String formatDistance(double distanceKm);
}
