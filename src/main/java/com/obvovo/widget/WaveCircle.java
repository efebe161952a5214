/*
 * An ImageView that draws a circle and picks its drawable and tint from one int. The int is either
 * an ordinary color or one of four negative codes with fixed colors.
 */
package com.obvovo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obvovo.R;

public class WaveCircle extends ImageView {
    private static final String TAG = WaveCircle.class.getSimpleName();
    /**
     * The last resource id passed to the superclass; 0 means none has been set yet.
     */
    private int imageResource = 0;

    public WaveCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Skipped in the layout editor preview, where the size and default drawable are not
        // applied.
        if(!isInEditMode()) {
            setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.wave_location_circle_size));
            setMinimumWidth(getResources().getDimensionPixelSize(R.dimen.wave_location_circle_size));
            setImageResource(R.drawable.wave_circle);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Repeated calls with the same id, which setColor makes often, do not reload the drawable.
        if (resId != imageResource) {
            super.setImageResource(resId);
            imageResource = resId;
        }
    }

    // negative values are status codes with fixed colors, anything else is a color
    public void setColor(int color) {
        // -1 gives a hollow grey circle and -3 a hollow blue one; -2 gives a filled blue circle,
        // -4 a filled grey one, and any other value tints the filled circle with that color.
        if (color == -1 || color == -3) {
            setImageResource(R.drawable.wave_circle_hollow);
            if (color == -1) {
                setColorFilter(getContext().getResources().getColor(R.color.wave_grey_elephant));
            } else {
                setColorFilter(getContext().getResources().getColor(R.color.wave_blue));
            }
        } else {
            setImageResource(R.drawable.wave_circle);
            if (color == -2) {
                setColorFilter(getContext().getResources().getColor(R.color.wave_blue));
            } else if (color == -4) {
                setColorFilter(getContext().getResources().getColor(R.color.wave_grey_elephant));
            } else {
                setColorFilter(color);
            }
        }
    }

}
