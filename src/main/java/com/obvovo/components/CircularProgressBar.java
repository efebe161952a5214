/*
 * Draws a round progress indicator: a ring with the paint built in the constructor, a filled disc
 * in avatar_timer_background, then a progress arc in progressColor. setProgress stores a
 * percentage out of 100 and redraws.
 */
package com.obvovo.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obvovo.R;

import app.dialog.AvatarTimerPaint;

public class CircularProgressBar extends View {
    public float strokeWidth = 0f;

    public int progress;
    public Paint paint;
    public int progressColor;

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        strokeWidth = context.getResources().getDimension(R.dimen.avatar_timer_component_thickness);
        paint = new AvatarTimerPaint(this, context);
    }

    private Paint getProgressBarPaint() {
        return new Paint() {
            {
                setDither(true);
                setStyle(Paint.Style.STROKE);
                setStrokeCap(Cap.BUTT);
                setStrokeJoin(Join.BEVEL);
                setColor(progressColor);
                setStrokeWidth(getContext().getResources().getDimension(R.dimen.avatar_timer_component_thickness));
                setAntiAlias(true);
            }
        };
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The arc rectangle is inset by half the stroke width so the stroke stays inside the view:
        // a 100 px view with an 8 px stroke gives 4 to 96.
        RectF rectF = new RectF(strokeWidth / 2, strokeWidth / 2, canvas.getWidth() - strokeWidth / 2, canvas.getHeight() - strokeWidth / 2);
        RectF bgRect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());

        canvas.drawArc(rectF, 270, 360, false, paint);
        canvas.drawOval(bgRect, new Paint() {
            {
                setDither(true);
                setColor(getContext().getResources().getColor(R.color.avatar_timer_background));
                setAntiAlias(true);
            }
        });
        // Starts at 270 degrees, the top, and sweeps by a negative angle, so it runs
        // counterclockwise; progress 25 gives -90 degrees. The paint is rebuilt on every draw, so
        // a new progressColor takes effect at the next redraw.
        canvas.drawArc(rectF, 270, (-(progress / 100f)) * 360, false, getProgressBarPaint());
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        requestLayout();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }
}
