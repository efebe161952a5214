/*
 * Drives Firebase phone verification for ForgotPasswordPresenter: a completed verification signs
 * in with the credential and hands the result to AuthCompleteListener, a failure logs and shows
 * error_generic, and a sent code is recorded.
 */
package app.presenter;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.obvovo.R;

public class PhoneVerificationCallbacks extends PhoneAuthProvider.OnVerificationStateChangedCallbacks {

    public final ForgotPasswordPresenter presenter;

    public PhoneVerificationCallbacks(ForgotPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
        presenter.logger.info("ForgotPasswordPresenter", "onVerificationCompleted");
        FirebaseAuth.getInstance().signInWithCredential(phoneAuthCredential).addOnCompleteListener(new AuthCompleteListener(presenter));
    }

    @Override
    public void onVerificationFailed(FirebaseException e) {
        // The exception goes only to the log; the user sees the generic message.
        presenter.logger.error("ForgotPasswordPresenter", "Failed phone verification", e);
        presenter.view.showMessage(R.string.error_generic);
    }

    @Override
    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
        // The super call runs first, then the verification id and resend token are stored on the
        // presenter, overwriting any from an earlier send.
        super.onCodeSent(verificationId, forceResendingToken);
        presenter.logger.debug("ForgotPasswordPresenter", "onCodeSent " + verificationId);
        presenter.verificationId = verificationId;
        presenter.resendToken = forceResendingToken;
    }

}
