/*
 * A ViewPager whose paging by touch can be switched off: while swipeable is false, both touch
 * hooks return false, so the pager neither intercepts nor handles touches; setSwipeable(true)
 * turns paging back on.
 */
package com.obvovo.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager
        extends ViewPager {
    public boolean swipeable = true;

    public LockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (swipeable) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (swipeable) {
            return super.onTouchEvent(motionEvent);
        }
        return false;
    }

    /**
     * Passing true enables swiping.
     */
    public void setSwipeable(boolean lockSwipe) {
        swipeable = lockSwipe;
    }
}
