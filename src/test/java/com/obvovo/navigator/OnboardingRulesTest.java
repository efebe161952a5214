/*
 * Robolectric tests that drive the onboarding screens from the launcher with the Onboarding
 * helpers. Most enter wrong or incomplete input and check that the screen keeps its presenter
 * step, shows the expected error text and, where it matters, leaves the account on the server as
 * it was. Photo-step tests cover the cancel paths of the social photo sources, the exchange of an
 * Instagram callback code, and a camera photo that is cropped and uploaded. Each test gets a fresh
 * TestServer. The signup field holds the sign-up activity the helpers opened, so tests can reach
 * its fragments and its shadow.
 */
package com.obvovo.navigator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.auth.PhoneAuthProvider;
import com.obvovo.R;
import com.obvovo.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;


import app.presenter.ForgotPasswordPresenter;
import app.presenter.PasswordChangePresenter;
import app.presenter.SigninPresenter;
import app.presenter.SignupPresenter;
import app.ui.ChangePasswordFragment;
import app.ui.ForgotPasswordFragment;
import app.ui.SignInFragment;
import app.ui.SignUpFragment;

/** The mistakes the onboarding screens check for keep the screen and say what is wrong. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingRulesTest {

    private TestServer server;

    @Before
    public void start() {
        server = TestServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Set by signInWithPhone and toPhotoStep; other tests read its fragments and shadow from here.
     */
    private SignupNavigatorImpl signup;

    private SignInFragment signInWithPhone(String phone) throws Exception {
        // false picks Welcome's sign-in button, so the sign-in fragment is shown.
        signup = Onboarding.openSignup(false);
        SignInFragment view = signup.signInFragment;
        view.phoneInput.setText(phone);
        view.nextButton.performClick();
        return view;
    }

    /**
     * Unlike Onboarding.opened, this checks only activities already started and returns false
     * right away; it also removes each intent it reads.
     */
    private static boolean opened(Class<?> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void welcomeTermsGateTheButtonsAndOpenTheLegalPage() throws Exception {
        Activity welcome = Onboarding.openWelcome();
        // One tap on the terms toggle disables both buttons, and a second tap enables sign-up
        // again.
        welcome.findViewById(R.id.ivAcceptTerms).performClick();
        assertFalse(welcome.findViewById(R.id.btnSignup).isEnabled());
        assertFalse(welcome.findViewById(R.id.btnSignin).isEnabled());
        welcome.findViewById(R.id.ivAcceptTerms).performClick();
        assertTrue(welcome.findViewById(R.id.btnSignup).isEnabled());
        welcome.findViewById(R.id.tvTermsAndConditions).performClick();
        // The legal page opens in the in-app browser with its URL in the "browser_url" extra.
        Intent legal = Onboarding.opened(BrowserNavigatorImpl.class, 1000);
        assertEquals(welcome.getString(R.string.url_legal), legal.getStringExtra("browser_url"));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStays() throws Exception {
        Onboarding.register(server, "US", "2015550130", "secret1");
        SignInFragment view = signInWithPhone("2015550130");
        // The password field shows only after the server confirms the phone is registered.
        TestServer.waitUntil(() -> view.passwordInput.isShown());
        view.passwordInput.setText("wrong");
        view.nextButton.performClick();
        String wrong = view.getString(R.string.signin_screen_wrong_password);
        TestServer.waitUntil(() -> wrong.contentEquals(view.passwordTitle.getText()));
        // Step 1 is the password step here; staying on it with no loading screen means the wrong
        // password was refused.
        assertEquals(1, ((SigninPresenter) view.presenter).step);
        assertFalse(opened(LoadingOnBoardingNavigatorImpl.class));
    }

    @Test
    public void unknownPhoneIsSentToSignUp() throws Exception {
        // This phone was never registered on this test's server.
        SignInFragment view = signInWithPhone("2015550131");
        TestServer.waitUntil(() -> view.numberTitle.getText().toString().contains("is not registered"));
        // The phone input is cleared and the step goes back to 0, the phone step.
        assertEquals("", view.phoneInput.getText().toString());
        assertEquals(0, ((SigninPresenter) view.presenter).step);
        assertTrue(view.signinSubaction.isShown());
    }

    @Test
    public void registeredPhoneInSignUpLinksToSignInAndKeepsTheAccount() throws Exception {
        Onboarding.register(server, "US", "2015550136", "secret1");
        signup = Onboarding.openSignup(true);
        SignUpFragment view = signup.signUpFragment;
        view.nameInput.setText("Cam");
        view.nextButton.performClick();
        view.phoneInput.setText("2015550136");
        view.nextButton.performClick();
        String exists = view.getString(R.string.signup_screen_number_already_exists);
        TestServer.waitUntil(() -> exists.contentEquals(view.numberTitle.getText()));
        // Stays on the phone step, step 1 of sign-up, rather than moving on.
        assertEquals(1, ((SignupPresenter) view.presenter).step);
        view.pageNumber.performClick();
        TestServer.waitUntil(() -> signup.isSignInVisible());
        // The old password still signs in, so sign-up did not replace the existing account.
        assertTrue(Onboarding.signsIn(server, "+12015550136", "secret1"));
    }

    @Test
    public void signUpNeedsANameAndAValidPhone() throws Exception {
        SignUpFragment view = Onboarding.openSignup(true).signUpFragment;
        // A name made only of spaces counts as empty.
        view.nameInput.setText("   ");
        assertFalse(view.nextButton.isEnabled());
        view.nameInput.setText("Ana");
        view.nextButton.performClick();
        // "12" is too short to be a valid phone, so next stays disabled.
        view.phoneInput.setText("12");
        assertFalse(view.nextButton.isEnabled());
        view.phoneInput.setText("2015550132");
        assertTrue(view.nextButton.isEnabled());
        assertEquals(1, ((SignupPresenter) view.presenter).step);
    }

    @Test
    public void wrongSmsCodeKeepsTheCodeStep() throws Exception {
        Onboarding.register(server, "US", "2015550133", "old");
        SignInFragment signIn = signInWithPhone("2015550133");
        TestServer.waitUntil(() -> signIn.signinSubaction.isShown());
        signIn.signinSubaction.performClick();
        // The positive button of the confirmation dialog starts the forgot-password flow.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ForgotPasswordFragment view = signup.forgotPasswordFragment;
        // Waits until a code has been sent to this number.
        TestServer.waitUntil(() -> PhoneAuthProvider.getLastCode("+12015550133") != null);
        String code = PhoneAuthProvider.getLastCode("+12015550133");
        // Picks a code other than the real one: "000000", or "111111" if "000000" was the code
        // sent.
        view.codeInput.setText(code.equals("000000") ? "111111" : "000000");
        view.nextButton.performClick();
        String negative = view.getString(R.string.forgot_password_screen_description_negative);
        TestServer.waitUntil(() -> negative.contentEquals(view.descriptionView.getText()));
        assertEquals(0, ((ForgotPasswordPresenter) view.presenter).step);
    }

    @Test
    public void wrongOldPasswordKeepsTheOldPasswordStep() throws Exception {
        // Stores a signed-in session so the change-password screen opens for a real account.
        MainScreenSession.signIn(server, "600100700", "Gus");
        ChangePasswordNavigatorImpl screen = Robolectric.buildActivity(ChangePasswordNavigatorImpl.class).setup().get();
        ChangePasswordFragment view = screen.changePasswordFragment;
        view.passwordField.setText("not-it");
        view.submitButton.performClick();
        String wrong = view.getString(R.string.signin_screen_wrong_password);
        TestServer.waitUntil(() -> wrong.contentEquals(view.titleView2.getText()));
        // Step 0 is the old-password step; the screen does not finish.
        assertEquals(0, ((PasswordChangePresenter) view.presenter).step);
        assertFalse(screen.isFinishing());
    }

    /** Sign up as far as the photo step. */
    private SignUpFragment toPhotoStep(String phone) throws Exception {
        signup = Onboarding.openSignup(true);
        SignUpFragment view = signup.signUpFragment;
        view.nameInput.setText("Cam");
        view.nextButton.performClick();
        view.phoneInput.setText(phone);
        view.nextButton.performClick();
        // The password field shows only after the server accepts the new phone.
        TestServer.waitUntil(() -> view.passwordInput.isShown());
        view.passwordInput.setText("secret1");
        view.nextButton.performClick();
        // The camera button shows once the account exists and the photo step is reached.
        TestServer.waitUntil(() -> view.takePictureButton.isShown());
        return view;
    }

    @Test
    public void facebookAndInstagramPhotosEndInTheirCancelPath() throws Exception {
        SignUpFragment view = toPhotoStep("2015550135");
        view.instagramButton.performClick();
        android.app.Dialog instagram = ShadowDialog.getLatestDialog();
        assertTrue(instagram instanceof app.dialog.InstagramLoginDialog && instagram.isShowing());
        // Cancelling the dialog must return to the photo step.
        instagram.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        view.facebookButton.performClick();
        Intent login = shadowOf(signup).getNextStartedActivityForResult().intent;
        // Sends a cancelled result for the login activity that was started for a result.
        shadowOf(signup).receiveResult(login, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // Both cancels leave the flow at step 3, the photo step, with the library button shown and
        // next still enabled.
        assertEquals(3, ((SignupPresenter) view.presenter).step);
        assertTrue(view.pickFromLibraryButton.isShown() && view.nextButton.isEnabled());
    }

    @Test
    public void instagramCodeIsExchangedForTheTokenThatReadsTheUser() throws Exception {
        SignUpFragment view = toPhotoStep("2015550137");
        // A code Instagram never gave is refused: the app says so.
        view.instagramButton.performClick();
        WebView page = instagramPage();
        // Calls the WebView client directly with a callback URL whose code the server never
        // issued.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://callback.example/instagram/callback?code=forged");
        String error = view.getString(R.string.error_login_instagram);
        TestServer.waitUntil(() -> ShadowToast.getLatestToast() != null && error.contentEquals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tvMessageWaveToast)).getText()));

        // Again: the user signs in on Instagram's page, which sends the app back with a code.
        view.instagramButton.performClick();
        WebView login = instagramPage();
        // Not following redirects lets the test read the callback URL, with its real code, from
        // the Location header.
        HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(login).getLastLoadedUrl()).openConnection();
        signIn.setInstanceFollowRedirects(false);
        // Passes that URL to the client as the page's navigation would.
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, signIn.getHeaderField("Location"));
        // Signs in as the new user to read the social info the server stored.
        String token = new JSONObject(server.post("/api-token-auth/",
                "{\"username\":\"+12015550137\",\"password\":\"secret1\"}")).getString("token");
        TestServer.waitUntil(() -> server.call("GET", "/me/social_info/", null, token).contains("instagram_id"));
    }

    /** The Instagram sign-in page in the dialog the app shows. */
    private static WebView instagramPage() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's WebView is the first child of its content view.
        return (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void cameraPhotoIsCroppedAndSent() throws Exception {
        SignUpFragment view = toPhotoStep("2015550134");
        SignupPresenter presenter = (SignupPresenter) view.presenter;

        // Without a camera app the capture intent would resolve to no activity.
        Onboarding.installCamera(signup);
        view.takePictureButton.performClick();
        Onboarding.allowPermission(signup);
        // peek leaves the capture request queued, so answer below can still take it; the 320x480
        // photo is served from the request's output URI.
        Onboarding.cameraWritesPhoto(signup, shadowOf(signup).peekNextStartedActivityForResult().intent, 320, 480);
        Onboarding.answer(signup, Activity.RESULT_OK, null);
        Onboarding.crop(signup);
        // The 480-pixel-tall photo must come out of the crop no taller than 300.
        assertTrue(presenter.avatar.getHeight() <= 300);
        // Waits until the server's user listing shows an uploaded media path.
        TestServer.waitUntil(() -> server.get("/stub/users/").contains("/media/"));
    }
}
