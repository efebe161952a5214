/*
 * Zero-argument callback for WavePresenter, with the type choosing the job. Type 0 opens the
 * first-screen dialog, type 1 reports whether a view is attached, and any other type starts the
 * app-rating flow. The rating flow builds a FallbackRateDialogAction from the presenter's
 * activity, logger and rate-app use case. It then asks the Play review manager for a review flow
 * and leaves the outcome to ReviewFlowListener, which also gets the fallback.
 */
package app.presenter;

import app.dialog.FallbackRateDialogAction;
import app.dialog.RateAppDialog;
import app.navigator.BaseNavigatorActivity;
import app.logging.Logger2;
import app.usecase.UseCaseProvider;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class RateAppTask implements Function0 {
    public final int type;
    public final WavePresenter presenter;

    public RateAppTask(WavePresenter wavePresenter, int i) {
        this.type = i;
        this.presenter = wavePresenter;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                this.presenter.showFirstScreenDialog();
                return Unit.INSTANCE;
            case 1:
                // Returns a Boolean rather than Unit, true while the presenter still holds a view,
                // so callers of this type read the result.
                return Boolean.valueOf(this.presenter.view != null);
            default:
                WavePresenter wavePresenter = this.presenter;
                BaseNavigatorActivity activity = (BaseNavigatorActivity) wavePresenter.model;
                Logger2 tracker = wavePresenter.settings;
                UseCaseProvider checkIfShowRateAppUseCase = wavePresenter.settings2;
                int defaultState = RateAppDialog.defaultState;
                Intrinsics.checkNotNullParameter(activity, "activity");
                Intrinsics.checkNotNullParameter(tracker, "tracker");
                Intrinsics.checkNotNullParameter(checkIfShowRateAppUseCase, "checkIfShowRateAppUseCase");
                // Built before the branch so that the direct fallback path and ReviewFlowListener
                // share the same action.
                FallbackRateDialogAction fallbackAction = new FallbackRateDialogAction(tracker, activity, checkIfShowRateAppUseCase);
                // The Google review flow is only used by the "pro" build; otherwise our own dialog is shown
                if (!Intrinsics.areEqual("pro", "pro")) {
                    tracker.logInfo("RateAppDialog", "Google dialog not available for .dev app, using our own dialog");
                    fallbackAction.invoke();
                } else {
                    try {
                        ReviewManager manager = ReviewManagerFactory.create(activity);
                        Intrinsics.checkNotNullExpressionValue(manager, "create(activity)");
                        Task task = manager.requestReviewFlow();
                        Intrinsics.checkNotNullExpressionValue(task, "manager.requestReviewFlow()");
                        task.addOnCompleteListener(new ReviewFlowListener(manager, activity, tracker, fallbackAction));
                    } catch (Exception e) {
                        tracker.logWarning("RateAppDialog", "Failed google dialog", e);
                        fallbackAction.invoke();
                    }
                }
                return Unit.INSTANCE;
        }
    }
}
