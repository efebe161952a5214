/*
 * Runs on the main thread after a successful session refresh: it signs out of Firebase, dismisses
 * the loading dialog, starts the splash screen and finishes every activity of this task affinity.
 */
package app.navigator;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.obvovo.navigator.SplashNavigatorImpl;

import app.dialog.LoadingDialogFragment;

public class SignOutRunnable implements Runnable{

    public final BaseNavigatorActivity activity;

    public SignOutRunnable(BaseNavigatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        FirebaseAuth.getInstance().signOut();
        LoadingDialogFragment.dismissLoading(activity.getSupportFragmentManager());

        Intent intent = new Intent(activity, SplashNavigatorImpl.class);
        // CLEAR_TOP drops activities above an existing splash instance instead of stacking a new
        // one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finishAffinity();
    }
}
