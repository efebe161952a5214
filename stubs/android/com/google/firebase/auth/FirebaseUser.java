// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served). A plain local
// sign-in service: users live in this process; phone codes are made here, not sent by SMS.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isAnonymous() {
        return phoneNumber == null;
    }

    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + uid + (phoneNumber != null ? " " + phoneNumber : " anonymous") + "}";
    }
}
