/*
 * Hides MeetingPointPresenter2's progress and shows the location error through its model, without
 * looking at any error value.
 */
package app.presenter;

public class ForgotPasswordErrorRunnable implements Runnable {

    public final MeetingPointPresenter2 presenter;

    public ForgotPasswordErrorRunnable(MeetingPointPresenter2 presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.view.hideProgress();
        presenter.model.showLocationError();
    }

}
