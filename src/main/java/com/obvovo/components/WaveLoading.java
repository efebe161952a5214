/*
 * Draws three dots in a horizontal row, each a filled circle bitmap in dotColor, sized from styled
 * attributes. Each dot gets an endless animation that grows it from scale 0 to 1 and back, with
 * start delays that stagger the three. The animator sets are collected in dotAnimators, but
 * nothing here starts them. Until they are started, the dots stay at scale 0 and are invisible.
 */
package com.obvovo.components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.di.AttrIds;

import java.util.ArrayList;
import java.util.List;

/***
 * Component to represent a loading icon.
 */

public class WaveLoading extends LinearLayout {
    /**
     * Read from index 0 of the styled attributes, defaulting to black.
     */
    public int dotColor;
    /**
     * Side length in pixels of each dot and its bitmap. Read from index 1 of the styled
     * attributes, defaulting to 20dp.
     */
    public int dotSize;

    /**
     * One set per dot, in the order animateDot was called.
     */
    public List<AnimatorSet> dotAnimators = new ArrayList<>();

    public WaveLoading(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.STYLE_GROUP, 0, 0);

        try {
            dotColor = a.getColor(0, getResources().getColor(android.R.color.black));
            dotSize = Math.round(a.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics())));
        } finally {
            // The TypedArray is recycled even if reading throws.
            a.recycle();
        }
        setOrientation(LinearLayout.HORIZONTAL);
        ImageView dot1 = createDot(context, new LinearLayout.LayoutParams(dotSize, dotSize));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
        // Only the middle dot gets side margins, which spaces all three evenly.
        params.setMargins(getDotMargin(), 0, getDotMargin(), 0);
        ImageView dot2 = createDot(context, params);
        ImageView dot3 = createDot(context, new LinearLayout.LayoutParams(dotSize, dotSize));

        // Delays of 0, 160 and 360 ms stagger the dots so they pulse left to right.
        animateDot(dot1, 0);
        animateDot(dot2, 160);
        animateDot(dot3, 360);

        addView(dot1);
        addView(dot2);
        addView(dot3);
    }

    /**
     * Both values scale with the same density, so their ratio is always 5. The margin is dotSize /
     * 5, for example 60 px gives 12 px.
     */
    private int getDotMargin() {
        float dotSize20DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        float dotSize4DP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        return dotSize / Math.round(dotSize20DP / dotSize4DP);
    }

    @NonNull
    public final ImageView createDot(Context context, LinearLayout.LayoutParams params) {
        ImageView dot1 = new ImageView(context);
        // Starting at scale 0 hides the dot until its animation runs.
        dot1.setScaleX(0);
        dot1.setScaleY(0);
        dot1.setLayoutParams(params);

        Bitmap b1 = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b1);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(dotColor);
        paint.setAntiAlias(true);

        // The bitmap is square, so this is dotSize / 2. A 60 px dot gets radius 30, a circle that
        // fills the bitmap.
        int radius = Math.min(canvas.getWidth(), canvas.getHeight() / 2);
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getHeight() / 2, radius, paint);

        dot1.setImageBitmap(b1);
        return dot1;
    }

    public final void animateDot(ImageView dot, int delay) {
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(dot, "scaleY", 0, 1);
        scaleYAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleYAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(dot, "scaleX", 0, 1);
        scaleXAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleXAnimator.setRepeatMode(ValueAnimator.REVERSE);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // The set's duration overrides both children, so each grow or shrink takes 700 ms. With
        // REVERSE, one full pulse takes 1400 ms.
        animatorSet.setDuration(700);
        animatorSet.setStartDelay(delay);
        animatorSet.setTarget(dot);
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);

        // The set is only stored, not started.
        dotAnimators.add(animatorSet);
    }
}
