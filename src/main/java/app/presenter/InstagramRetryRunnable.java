/*
 * Main-thread continuation of a successful InstagramInfoCallback. It starts an InstagramFetchTask
 * on a new thread with the presenter's signInServiceHolder, reporting to a new
 * InstagramLoginCallback. This is the same fetch that fetchInstagramInfo starts when a token
 * already exists.
 */
package app.presenter;

import app.usecase.InstagramFetchTask;
import app.usecase.SignInServiceHolder;

public class InstagramRetryRunnable implements Runnable {
    public final InstagramInfoCallback callback;

    public InstagramRetryRunnable(InstagramInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SignupPresenter presenter = this.callback.presenter;
        SignInServiceHolder signInServiceHolder = presenter.signInServiceHolder;
        InstagramLoginCallback instagramLoginCallback = new InstagramLoginCallback(presenter);
        InstagramFetchTask fetchTask = new InstagramFetchTask(signInServiceHolder, instagramLoginCallback);
        new Thread(fetchTask).start();
    }
}
