/*
 * SwipeRefreshLayout whose touch handling survives an IllegalArgumentException thrown by the base
 * class: the exception goes to ErrorReporter, and the event counts as consumed.
 */
package com.obvovo.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.obvovo.utils.ErrorReporter;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        //An IllegalArgumentException from SwipeRefreshLayout is reported instead of crashing
        boolean superProcessResult;

        // Only IllegalArgumentException is caught; any other exception from the base class still
        // reaches the caller.
        try {
            superProcessResult = super.onTouchEvent(ev);
        }
        catch (IllegalArgumentException e) {
            ErrorReporter.report("Swipe Refresh Touch Bug", e.getMessage(), e);
            superProcessResult = true; //Consume the event
        }

        return superProcessResult;
    };
}
