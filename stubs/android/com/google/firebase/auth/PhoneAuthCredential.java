// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served). A plain local
// sign-in service: users live in this process; phone codes are made here, not sent by SMS.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    @Override
    public String getProvider() {
        return "phone";
    }

    public String getSmsCode() {
        return smsCode;
    }
}
