/*
 * Watches Firebase auth state for ForgotPasswordPresenter and, once no user is signed in, sends
 * the verification SMS for the held Activity; with a user signed in it only logs.
 */
package app.presenter;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.firebase.auth.FirebaseAuth;

public class ForgotPasswordAuthListener implements FirebaseAuth.AuthStateListener {

    public final ForgotPasswordPresenter presenter;
    public final Activity activity;

    public ForgotPasswordAuthListener(ForgotPasswordPresenter presenter, Activity activity) {
        this.presenter = presenter;
        this.activity = activity;
    }

    @Override
    public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
        presenter.logger.info("ForgotPasswordPresenter", "onAuthStateChanged");
        if (firebaseAuth.getCurrentUser() == null) {
            presenter.logger.info("ForgotPasswordPresenter", "onAuthStateChanged null user?");
            // The stored listener is unregistered before sending, so later auth-state changes no
            // longer reach it; a null authListener skips this step.
            if (presenter.authListener != null) {
                FirebaseAuth.getInstance().removeAuthStateListener(presenter.authListener);
            }

            presenter.sendVerificationSms(activity);
        }
    }

}
