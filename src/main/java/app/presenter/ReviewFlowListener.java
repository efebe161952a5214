/*
 * It serves as the completion listener of a review request task. The manager and activity are used
 * only when the task succeeds, and the fallback only when it fails. Both outcomes are logged under
 * the RateAppDialog tag.
 */
package app.presenter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;

import app.logging.Logger2;
import kotlin.jvm.functions.Function0;

/**
 * Receives the store's review request: a granted request opens the store's rating flow; a failed
 * one falls back to the app's own rating dialog.
 */
public class ReviewFlowListener implements OnCompleteListener<ReviewInfo> {

    public final ReviewManager manager;
    public final Activity activity;
    public final Logger2 logger;
    public final Function0<?> fallback;

    public ReviewFlowListener(ReviewManager manager, Activity activity, Logger2 logger, Function0<?> fallback) {
        this.manager = manager;
        this.activity = activity;
        this.logger = logger;
        this.fallback = fallback;
    }

    @Override
    public void onComplete(@NonNull Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            logger.info("RateAppDialog", "Launching google review flow");
            // getResult is read only after isSuccessful, since a failed task's result throws. The
            // outcome of launchReviewFlow itself is not followed.
            manager.launchReviewFlow(activity, task.getResult());
        } else {
            logger.warn("RateAppDialog", "Google review request failed", task.getException());
            // The fallback runs after the warning is logged, with no argument, and its return
            // value is ignored.
            fallback.invoke();
        }
    }
}
