/*
 * Rotates the FileHelper's current marker over 300 ms by reposting itself on a Handler every 16
 * ms. The rotation is startRotation plus rotationDelta scaled by the interpolated progress, taken
 * modulo 360. The owner's animating flag is cleared once progress reaches 1.
 */
package app.core2;

import android.os.Handler;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;

import com.google.android.gms.maps.model.Marker;

public class MarkerRotationAnimator implements Runnable {
    public final Handler handler;
    public final FileHelper owner;
    public final LinearInterpolator interpolator;
    public final long startTime;
    public final float rotationDelta;
    public final float startRotation;

    public MarkerRotationAnimator(FileHelper owner, long startTime, LinearInterpolator interpolator, float startRotation, float rotationDelta, Handler handler) {
        this.owner = owner;
        this.startTime = startTime;
        this.interpolator = interpolator;
        this.startRotation = startRotation;
        this.rotationDelta = rotationDelta;
        this.handler = handler;
    }

    @Override public void run() {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        // Example: with startRotation 350 and rotationDelta 20, at 150 ms t is 0.5 and the
        // rotation is (350 + 10) % 360 = 0.
        final long duration = 300;

        // Calculate t based on elapsed time
        float t = elapsed / (float) duration;

        // Compute the current rotation based on the interpolator
        float rot = interpolator.getInterpolation(t);

        // If no marker is stored for owner.currentIndex, the run ends without reposting, and
        // owner.animating keeps its value.
        if (owner.markers.get(owner.currentIndex) != null) {
            Marker marker = owner.markers.get(owner.currentIndex);

            // Set the rotation of the marker
            marker.setRotation((startRotation + rotationDelta * rot) % 360);

            // Repeat until progress is complete.
            if (rot < 1.0) {
                // Post again 16ms later.
                handler.postDelayed(this, 16);
            } else {
                // This is the only place the flag is cleared, on the frame where progress reaches
                // 1.
                owner.animating = false;
            }
        }
    }
}
