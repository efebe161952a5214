/*
 * A frame layout that calls a listener whenever a touch gesture begins anywhere inside it, then
 * dispatches the event normally so children still receive it.
 */
package com.obvovo.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {
    public TouchableWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchableWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TouchableWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public TouchableWrapper(Context context) {
        super(context);
    }

    public interface TouchListener{
        public void onTouchDown();
    }

    /**
     * Null until setCallback is called, and then no notification is made.
     */
    TouchListener touchListener;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // getAction returns plain ACTION_DOWN only for the first finger, so extra fingers landing
        // mid-gesture do not notify.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (touchListener!=null) touchListener.onTouchDown();
                break;
            default:
                break;
        }
        // The listener runs before dispatch, and the result of normal dispatch is returned
        // unchanged, so nothing is consumed here.
        return super.dispatchTouchEvent(event);
    }

    public void setCallback(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

}
