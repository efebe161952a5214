/*
 * Plays a walkthrough bubble's entrance animation once layout has run. When the listener fires on
 * the tail view's tree, it makes the bubble visible and unregisters itself so later layout passes
 * don't run it again. It then scales and slides the bubble in from the tail's on-screen x position
 * and fades the title and subtitle in after it. The host supplies the context used to read the
 * tail width.
 */
package app.core2;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obvovo.R;

public class WalkthroughBubbleListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final WalkthroughBuilder host;
    public final ConstraintLayout bubbleLayout;
    public final AppCompatImageView tailView;
    public final TextView titleView;
    public final TextView subtitleView;

    public WalkthroughBubbleListener(WalkthroughBuilder host, ConstraintLayout bubbleLayout,
                              AppCompatImageView tailView, TextView titleView, TextView subtitleView) {
        this.host = host;
        this.bubbleLayout = bubbleLayout;
        this.tailView = tailView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
    }

    @Override
    public void onGlobalLayout() {
        bubbleLayout.setVisibility(View.VISIBLE);
        tailView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

        int location[] = new int[2];
        // getLocationOnScreen needs a laid-out view, which is why this runs inside onGlobalLayout.
        tailView.getLocationOnScreen(location);

        final int tailWidth = host.context.getResources().getDimensionPixelOffset(R.dimen.walkthrough_bubble_tail_width);

        bubbleLayout.clearAnimation();
        titleView.clearAnimation();
        subtitleView.clearAnimation();
        final AnimationSet boxAnimation = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(0f, 1f, 0f, 1f);
        // The slide starts offset right by the tail's screen x plus half the tail width and ends
        // at the bubble's laid-out position. The scale from zero uses the default top-left pivot.
        TranslateAnimation slide = new TranslateAnimation(location[0] + tailWidth / 2, 0, 0, 0);

        boxAnimation.addAnimation(scale);
        boxAnimation.addAnimation(slide);
        // The bubble waits 500 ms and then animates for 600 ms, finishing at 1100 ms. The text
        // fade starts at 1100 ms and lasts 200 ms, so the text appears after the bubble has
        // settled.
        boxAnimation.setStartOffset(500);
        boxAnimation.setDuration(600);

        bubbleLayout.setAnimation(boxAnimation);


        final Animation textAnimation = new AlphaAnimation(0f, 1f);
        textAnimation.setStartOffset(1100);
        textAnimation.setDuration(200);

        titleView.setAnimation(textAnimation);
        // Both text views share one Animation instance, so they fade in together.
        subtitleView.setAnimation(textAnimation);
    }
}
