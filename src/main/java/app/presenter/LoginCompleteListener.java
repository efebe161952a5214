/*
 * Completion listener for a Firebase sign-in. On success it logs at debug level and has
 * sessionManager send the local token. On failure it logs a warning with the task's exception.
 * Either way it then hides the progress view, so the indicator never outlives the task.
 */
package app.presenter;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;

public class LoginCompleteListener implements OnCompleteListener<AuthResult> {
    public final WavePresenter presenter;

    public LoginCompleteListener(WavePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        if (task.isSuccessful()) {
            this.presenter.settings.logDebug("WavePresenter", "Success login user into firebase");
            this.presenter.sessionManager.sendLocalToken();
        } else {
            this.presenter.settings.logWarning("WavePresenter", "Log in task finished with error?", task.getException());
        }

        this.presenter.view.hideProgress();
    }
}
