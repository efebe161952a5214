/*
 * Contract for receiving a new latitude, longitude, accuracy and time label.
 */
package app.callback2;

public interface LocationListener {
    void onLocationChanged(double latitude, double longitude, float accuracy, String timeText);
}
