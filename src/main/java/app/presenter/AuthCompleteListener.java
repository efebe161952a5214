/*
 * Handles the Firebase sign-in result started by PhoneVerificationCallbacks: progress is hidden
 * either way, success moves the presenter to its password step, and failure shows the negative
 * description text.
 */
package app.presenter;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.obvovo.R;

import app.ui.ForgotPasswordFragment;

public class AuthCompleteListener implements OnCompleteListener<AuthResult> {

    public final ForgotPasswordPresenter presenter;

    public AuthCompleteListener(ForgotPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onComplete(@NonNull Task<AuthResult> task) {
        presenter.view.hideProgress();
        if (task.isSuccessful()) {
            ForgotPasswordPresenter.showPasswordStep(presenter);
        } else {
            // The cast below needs the view to be a ForgotPasswordFragment at runtime.
            String description = presenter.getString(R.string.forgot_password_screen_description_negative);
            ((ForgotPasswordFragment) presenter.view).descriptionView.setText(description);
        }
    }

}
