/*
 * Robolectric end-to-end tests of onboarding against the inherited TestServer: full sign-up with
 * country pick and photo, and two password resets, one by SMS code and one by call code.
 * Onboarding helpers register accounts, open the signup screen, grant permissions, answer pickers
 * and open main; the tests drive the SignUp, SignIn and ForgotPassword fragments through their
 * Next buttons and wait with TestServer.waitUntil for each step to appear. Results are checked on
 * the server's side: the uploaded photo, the synced contacts, and which password still signs in.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvovo.AppStart;
import com.obvovo.R;
import com.obvovo.TestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import com.google.firebase.auth.PhoneAuthProvider;

import org.robolectric.shadows.ShadowDialog;

import app.presenter.ForgotPasswordPresenter;
import app.presenter.SigninPresenter;
import app.ui.ForgotPasswordFragment;
import app.ui.SignInFragment;
import app.ui.SignUpFragment;

@RunWith(RobolectricTestRunner.class)
public class SignupNavigatorImplTest extends FriendInTheAddressBook {

    @Test
    public void newUserSignsUpWithAPhotoAndReachesMain() throws Exception {
        // A second account is registered first; its number must later show up in the new user's
        // contacts on the server.
        Onboarding.register(server, "ES", "600111222", "x");
        SignupNavigatorImpl signup = Onboarding.openSignup(true);
        SignUpFragment view = signup.signUpFragment;
        View next = signup.findViewById(R.id.btnNext);

        view.nameInput.setText("Ana");
        next.performClick();

        // The country picker: search "spa", pick the first row.
        view.phoneCodeView.performClick();
        // The picker was started for a result; the test builds it from that same intent and later
        // hands its result back with receiveResult.
        Intent pick = shadowOf(signup).getNextStartedActivityForResult().intent;
        CountrySearchNavigatorImpl picker =
                Robolectric.buildActivity(CountrySearchNavigatorImpl.class, pick).setup().get();
        picker.findViewById(R.id.llSearchButton).performClick();
        ((android.widget.EditText) picker.findViewById(R.id.etNameFilter)).setText("spa");
        // Idling lets the filter for "spa" run before the list is laid out.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = picker.findViewById(R.id.rwEntityList).findViewById(R.id.rvList);
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        shadowOf(signup).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The first row for "spa" must be Spain, so the code becomes +34.
        assertEquals("+34", view.phoneCodeView.getText().toString());

        view.phoneInput.setText("612345678");
        next.performClick();
        // The password field only shows once the phone step has been accepted, which can take a
        // server round trip.
        TestServer.waitUntil(() -> view.passwordInput.isShown());
        view.passwordInput.setText("secret1");
        next.performClick();
        TestServer.waitUntil(() -> view.pickFromLibraryButton.isShown());

        // A photo from the gallery, then the crop screen.
        view.pickFromLibraryButton.performClick();
        Onboarding.allowPermission(signup);
        File photo = new File(signup.getCacheDir(), "gallery.png");
        // A real 400x300 PNG is written to the cache so the gallery answer points at a file that
        // can be decoded and cropped.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Onboarding.answer(signup, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Onboarding.crop(signup);
        // Next is enabled only once the cropped photo is ready.
        TestServer.waitUntil(() -> next.isEnabled());

        // The remaining steps: two of these Next taps lead to permission requests, each granted
        // right after.
        next.performClick();
        next.performClick();
        Onboarding.allowPermission(signup);
        next.performClick();
        Onboarding.allowPermission(signup);

        Intent main = Onboarding.syncAndOpenMain();

        // The photo upload is done once the stored user has a /media/ path.
        TestServer.waitUntil(() -> server.get("/stub/users/").contains("/media/"));
        // The new account signs in with the full international number, +34 joined to the typed
        // digits.
        String token = FirstWaveWalkthroughTest.token(server, "+34612345678", "secret1");
        assertTrue(server.call("GET", "/contacts/", null, token).contains("+34600111222"));
        FirstWaveWalkthroughTest.firstWaveGoesToTheGuideThenToTheFriend(server, main, token);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        ForgotPasswordFragment view = openForgotPassword("2015550124");
        // Waits until a code has been issued for the number, then types it in.
        TestServer.waitUntil(() -> PhoneAuthProvider.getLastCode("+12015550124") != null);
        view.codeInput.setText(PhoneAuthProvider.getLastCode("+12015550124"));
        view.nextButton.performClick();
        finishWithNewPassword(view, "+12015550124");
    }

    @Test
    public void forgottenPasswordIsResetWithTheCallCode() throws Exception {
        ForgotPasswordFragment view = openForgotPassword("2015550125");
        // The subaction switches to the call code and its dialog confirms it; the code is then
        // read from the stub, where %2B is the encoded plus sign.
        view.forgotSubaction.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        TestServer.waitUntil(() -> server.get("/stub/verification?phone=%2B12015550125").contains("code"));
        view.codeInput.setText(new JSONObject(server.get("/stub/verification?phone=%2B12015550125")).getString("code"));
        view.nextButton.performClick();
        finishWithNewPassword(view, "+12015550125");
    }

    /** Sign in, a registered phone, then "forgot password" and its confirm dialog. */
    private ForgotPasswordFragment openForgotPassword(String phone) throws Exception {
        Onboarding.register(server, "US", phone, "old");
        // Opens the signup screen in sign-in mode, the opposite of the sign-up test's true.
        SignupNavigatorImpl signup = Onboarding.openSignup(false);
        SignInFragment signIn = signup.signInFragment;
        signIn.phoneInput.setText(phone);
        signIn.nextButton.performClick();
        TestServer.waitUntil(() -> signIn.signinSubaction.isShown());
        signIn.signinSubaction.performClick();
        assertEquals("We will send you a code to set a new password.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvBody)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        // Idling lets the switch to the forgot-password fragment finish before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return signup.forgotPasswordFragment;
    }

    /** The new password is set, the app signs in with it and opens Main; the old one is gone. */
    private void finishWithNewPassword(ForgotPasswordFragment view, String msisdn) throws Exception {
        TestServer.waitUntil(() -> view.passwordInput.isShown());
        view.passwordInput.setText("new-secret");
        view.nextButton.performClick();
        // Step 3 of the presenter is the state after the new password has been accepted.
        TestServer.waitUntil(() -> ((ForgotPasswordPresenter) view.presenter).step == 3);
        view.nextButton.performClick();
        Onboarding.allowPermission(view.getActivity());
        Onboarding.syncAndOpenMain();
        // The new password must work and the old one must no longer sign in.
        assertTrue(Onboarding.signsIn(server, msisdn, "new-secret"));
        assertFalse(Onboarding.signsIn(server, msisdn, "old"));
    }
}
