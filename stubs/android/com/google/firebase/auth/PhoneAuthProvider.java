// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served). A plain local
// sign-in service: users live in this process; phone codes are made here, not sent by SMS.
// verifyPhoneNumber makes a verification id and a six-digit code for it, logs the code (no SMS
// is sent) and calls onCodeSent; the code then signs in through getCredential and
// FirebaseAuth.signInWithCredential. The code can be read with getLastCode (stand-in helper).
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    public static final String PROVIDER_ID = "phone";

    private static PhoneAuthProvider instance;
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final class Session {
        final String phoneNumber;
        final String code;

        Session(String phoneNumber, String code) {
            this.phoneNumber = phoneNumber;
            this.code = code;
        }
    }

    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, String> lastCodeByPhone = new HashMap<>();

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static class ForceResendingToken implements Parcelable {
        final String phoneNumber;

        ForceResendingToken(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(phoneNumber);
        }

        public static final Creator<ForceResendingToken> CREATOR = new Creator<ForceResendingToken>() {
            @Override
            public ForceResendingToken createFromParcel(Parcel in) {
                return new ForceResendingToken(in.readString());
            }

            @Override
            public ForceResendingToken[] newArray(int size) {
                return new ForceResendingToken[size];
            }
        };
    }

    PhoneAuthProvider() {
    }

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) instance = new PhoneAuthProvider();
        return instance;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * The activity and token arguments are ignored here, so every call, with or without a resend
     * token, makes a new verification id and code.
     */
    public void verifyPhoneNumber(String rawPhoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        // as the real service: spaces, dashes and brackets are allowed, the rest must be E.164
        final String phoneNumber = rawPhoneNumber == null ? null : rawPhoneNumber.replaceAll("[\\s()-]", "");
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER",
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format(java.util.Locale.US, "%06d", RANDOM.nextInt(1000000));
        synchronized (sessions) {
            sessions.put(verificationId, new Session(phoneNumber, code));
            lastCodeByPhone.put(phoneNumber, code);
        }
        Log.i("PhoneAuthProvider", "Stand-in: verification code for " + phoneNumber + " is " + code);
        final ForceResendingToken resend = new ForceResendingToken(phoneNumber);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, resend);
            }
        });
        // The timeout callback fires after the full timeout, and onVerificationCompleted is never
        // called by this class, while the library can call it when the code is retrieved or
        // verified on its own.
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeAutoRetrievalTimeOut(verificationId);
            }
        }, unit.toMillis(timeout));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        if (verificationId == null || verificationId.isEmpty() || smsCode == null || smsCode.isEmpty()) {
            throw new IllegalArgumentException("Cannot create PhoneAuthCredential without either verificationProof, sessionInfo, temporary proof, or enrollment ID.");
        }
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** The phone number when the code matches the verification, else null. */
    static String check(String verificationId, String code) {
        synchronized (sessions) {
            Session session = sessions.get(verificationId);
            // A session is never removed or timed out here, so a code keeps signing in for as long
            // as the process lives, while the library's codes expire.
            if (session == null || !session.code.equals(code)) return null;
            return session.phoneNumber;
        }
    }

    /** The last code made for this number, or null (stand-in helper: what the SMS would carry). */
    public static String getLastCode(String phoneNumber) {
        synchronized (sessions) {
            return lastCodeByPhone.get(phoneNumber.replaceAll("[\\s()-]", ""));
        }
    }
}
