/*
 * One server serves the whole class. @BeforeClass starts it through AppStart, which also sets the
 * base-URL property, and @AfterClass waits for app threads before stopping it. The test launches
 * the manifest's launcher activity and follows each screen change through the intent it starts,
 * checking the extras carried from one screen to the next.
 */
package com.obvovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obvovo.data.entity.Country;
import com.obvovo.navigator.SignupNavigatorImpl;
import com.obvovo.navigator.SplashNavigatorImpl;
import com.obvovo.navigator.WelcomeNavigatorImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.StubServer;

/** The start: Splash, then Welcome with the server's countries, then Sign up. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        AppStart.stopServer(server);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void newUserGoesFromSplashToWelcomeAndSignUp() throws Exception {
        Activity splash = AppStart.launch();
        assertEquals(SplashNavigatorImpl.class, splash.getClass());

        // Splash opens the next screen only after work on other threads finishes, so the main
        // looper is run for up to 15 seconds.
        Intent toWelcome = AppStart.nextStartedActivity(15000);
        assertEquals(WelcomeNavigatorImpl.class.getName(), toWelcome.getComponent().getClassName());
        List<Country> countries = (List<Country>) toWelcome.getSerializableExtra("countries");
        Country preselected = (Country) toWelcome.getSerializableExtra("default_country");
        // More than 100 entries shows a filled country list reached Welcome.
        assertTrue(countries.size() > 100);
        assertEquals("US", preselected.getId());

        Activity welcome = AppStart.start(toWelcome);
        View signUp = welcome.findViewById(R.id.btnSignup);
        View signIn = welcome.findViewById(R.id.btnSignin);
        assertTrue(welcome.findViewById(R.id.ivAcceptTerms).isShown());
        assertTrue(signIn.isShown() && signIn.isEnabled());
        assertTrue(signUp.isShown() && signUp.isEnabled());

        // The click should start Sign up without waiting on other work, so a shorter 5-second wait
        // is used.
        signUp.performClick();
        Intent toSignup = AppStart.nextStartedActivity(5000);
        assertEquals(SignupNavigatorImpl.class.getName(), toSignup.getComponent().getClassName());
        // register_mode true marks the sign-up path, and the country list is passed on with the
        // same size.
        assertTrue(toSignup.getBooleanExtra("register_mode", false));
        assertEquals(countries.size(), ((List<Country>) toSignup.getSerializableExtra("countries")).size());
    }
}
