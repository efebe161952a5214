/*
 * An image view that keeps spinning its tap-here background whenever it is visible. Inflation sets
 * the image and starts the rotation, and each setVisibility call restarts the spin on VISIBLE and
 * stops it for any other value.
 */
package app.dialog;

import android.content.Context;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.appcompat.widget.AppCompatImageView;

import com.obvovo.R;

public class TapHereImageView extends AppCompatImageView {

    public TapHereImageView(Context context) {
        super(context);
    }

    public final void startRotation() {
        // Clearing first makes every call restart the turn from 0 degrees.
        clearAnimation();

        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so the 0.5 values put the pivot at the
        // view's centre. One full turn takes 2500 ms at constant speed and repeats without end.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5f, 1, 0.5f);
        rotateAnimation.setDuration(2500);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        startAnimation(rotateAnimation);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setImageResource(R.drawable.tap_here_background);
        startRotation();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == VISIBLE) {
            startRotation();
        } else {
            clearAnimation();
        }
    }
}
