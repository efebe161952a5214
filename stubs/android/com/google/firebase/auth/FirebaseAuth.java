// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served). A plain local
// sign-in service: users live in this process; phone codes are made here, not sent by SMS.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final List<AuthStateListener> listeners = new ArrayList<>();
    /** One uid per phone number, as the real service keeps one account per number. */
    private final Map<String, String> phoneUids = new HashMap<>();
    private FirebaseUser currentUser;
    private String languageCode;

    FirebaseAuth() {
    }

    /**
     * The library's getInstance needs an initialized FirebaseApp, but this one does not. All state
     * lives only in memory, so the signed-in user and the phone-to-uid map are gone when the
     * process ends, whereas the library keeps the signed-in user across restarts.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void useAppLanguage() {
        languageCode = java.util.Locale.getDefault().toLanguageTag();
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        synchronized (this) {
            if (currentUser != null && currentUser.isAnonymous()) {
                user = currentUser;
            } else {
                user = new FirebaseUser(newUid(), null);
            }
        }
        return signedIn(user);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Only phone credentials are accepted here. Credentials from any other provider fail with
        // ERROR_INVALID_CREDENTIAL, while the library can sign in with them.
        if (!(credential instanceof PhoneAuthCredential)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String number = PhoneAuthProvider.check(phone.verificationId, phone.smsCode);
        if (number == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE",
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        String uid;
        synchronized (this) {
            uid = phoneUids.get(number);
            if (uid == null) {
                uid = newUid();
                phoneUids.put(number, uid);
            }
        }
        return signedIn(new FirebaseUser(uid, number));
    }

    private Task<AuthResult> signedIn(final FirebaseUser user) {
        boolean changed;
        synchronized (this) {
            changed = currentUser != user;
            currentUser = user;
        }
        if (changed) notifyListeners();
        // The task is already complete and currentUser is already set when it is returned, while
        // the library's task completes later.
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        boolean changed;
        synchronized (this) {
            changed = currentUser != null;
            currentUser = null;
        }
        if (changed) notifyListeners();
    }

    /** The listener hears the current state at once (on the main thread), then every change. */
    public void addAuthStateListener(final AuthStateListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (AuthStateListener listener : copy) post(listener);
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean registered;
                synchronized (listeners) {
                    registered = listeners.contains(listener);
                }
                if (registered) listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    private static String newUid() {
        StringBuilder sb = new StringBuilder(28);
        for (int i = 0; i < 28; i++) sb.append(UID_CHARS.charAt(RANDOM.nextInt(UID_CHARS.length())));
        return sb.toString();
    }
}
