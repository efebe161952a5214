/*
 * Receives the sign-up login result. Success starts user registration on a new thread with the
 * name typed in the view, and failure posts a WaveErrorTask to the main looper.
 */
package app.presenter;

import android.os.Handler;

import com.obvovo.data.entity.Session;

import app.callback.ResultCallback;
import app.usecase.UseCaseBundle;
import app.usecase.RegisterUserTask;

public class LoginCallback implements ResultCallback {
    public final SignupPresenter presenter;

    public LoginCallback(SignupPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object object) {
        // The session itself is unused; only success matters for starting RegisterUserTask, whose
        // result goes to UserLoadCallback.
        Session session = (Session)object;
        UseCaseBundle useCases = presenter.useCases;
        String name = presenter.view.getName();
        UserLoadCallback callback = new UserLoadCallback(presenter);
        new Thread(new RegisterUserTask(useCases, name, callback)).start();
    }

    @Override
    public void onFailure(Throwable throwable) {
        new Handler(presenter.getContext().getMainLooper()).post(new WaveErrorTask(presenter, throwable));
    }
}
