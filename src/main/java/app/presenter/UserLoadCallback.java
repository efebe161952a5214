package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.User;

import app.callback.ResultCallback;

/**
 * Takes the user-creation result for signup. Success records a USER_CREATED event and posts
 * ResetStateRunnable; failure posts UserErrorRunnable2. Both posts go to the main looper.
 */
public class UserLoadCallback implements ResultCallback<User> {

    public final SignupPresenter presenter;

    public UserLoadCallback(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override public void onSuccess(User result) {
        // Tracking runs on the callback thread before the post, so the event is recorded even if
        // the posted runnable never runs.
        presenter.settings.track("USER_CREATED");
        new Handler(presenter.getContext().getMainLooper()).post(new ResetStateRunnable(this.presenter));
    }

    @Override public void onFailure(Throwable error) {
        new Handler(presenter.getContext().getMainLooper()).post(new UserErrorRunnable2(this.presenter, error));
    }
}
