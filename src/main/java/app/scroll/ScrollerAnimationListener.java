/*
 * Resets the g field of the given RecyclerViewFastScroller to null once the animator this listener
 * is attached to ends or is cancelled.
 */
package app.scroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.viethoa.RecyclerViewFastScroller;

public class ScrollerAnimationListener extends AnimatorListenerAdapter {

  public final RecyclerViewFastScroller scroller;

  public ScrollerAnimationListener(RecyclerViewFastScroller scroller) {
    this.scroller = scroller;
  }

  @Override public void onAnimationCancel(Animator animation) {
    super.onAnimationCancel(animation);
    // Android also calls onAnimationEnd after a cancel, so this only clears the field early.
    scroller.g = null;
  }

  @Override public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    scroller.g = null;
  }
}
