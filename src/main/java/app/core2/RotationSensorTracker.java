/*
 * Turns accelerometer and magnetometer readings into a compass heading and rotates the current map
 * marker to face it. The constructor looks up both default sensors and sets sensorsReady only if
 * both exist. Each onSensorChanged call stores the latest vector for its sensor. Once both have
 * arrived, it derives the azimuth and starts a MarkerRotationAnimator on a Handler, unless an
 * animation is already running.
 */
package app.core2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;

import app.presenter.MapEventHandler;
import app.presenter.MapPresenter;

public class RotationSensorTracker implements SensorEventListener {
    public Host host;
    /**
     * Both flags stay true once set, so after the first reading from each sensor every event
     * recomputes the heading from the latest pair.
     */
    public boolean hasGeomagnetic = false;
    public boolean hasGravity = false;
    public float[] geomagnetic = new float[3];
    public float[] gravity = new float[3];
    public float[] rotationMatrix = new float[9];
    public float[] orientation = new float[3];

    public boolean sensorsReady = false;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public Sensor magnetometer;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == accelerometer) {
            System.arraycopy(event.values, 0, gravity, 0, event.values.length);
            hasGravity = true;
        } else if (event.sensor == magnetometer) {
            System.arraycopy(event.values, 0, geomagnetic, 0, event.values.length);
            hasGeomagnetic = true;
        }

        if (hasGravity && hasGeomagnetic) {
            SensorManager.getRotationMatrix(rotationMatrix, null, gravity, geomagnetic);
            SensorManager.getOrientation(rotationMatrix, orientation);

            //orientation contains: azimuth, pitch and roll
            float azimuth = -(((float) (Math.toDegrees(orientation[0]) + 360)) % 360);

            if (host != null) {
                // host must be a MapEventHandler, or this cast throws.
                MapPresenter presenter = ((MapEventHandler) host).presenter;
                FileHelper markerController = presenter.markerManager;
                // The animating flag is set before posting, so sensor events that arrive while the
                // marker turns do not start a second animation.
                if (markerController.markers.get(markerController.currentIndex) != null && !markerController.animating) {
                    markerController.animating = true;
                    // The Handler is bound to the Looper of the thread that delivers sensor
                    // events.
                    Handler handler = new Handler();
                    long start = SystemClock.uptimeMillis();
                    float startRotation = markerController.markers.get(markerController.currentIndex).getRotation();
                    // Turn the marker towards the new heading along the shorter way round
                    float difference = azimuth - startRotation;
                    // The difference is folded to 0..180 and given a sign. For example, azimuth
                    // -350 and start 0 give difference -350 and distance 350, so delta is 360 -
                    // 350 = 10 with sign +1. Azimuth -90 gives distance 90 and sign -1, so delta
                    // is -90.
                    float distance = Math.abs(difference) % 360;
                    float delta = (distance > 180 ? 360 - distance : distance)
                            * ((difference >= 0 && difference <= 180) || (difference <= -180 && difference >= -360) ? 1 : -1);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    handler.post(new MarkerRotationAnimator(markerController, start, interpolator, startRotation, delta, handler));
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public RotationSensorTracker(Context context) {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // If either sensor is missing, both sensor fields stay null and sensorsReady stays false.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null && sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
            sensorsReady = true;
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

    }

    public interface Host {
    }
}
