// Stand-in for Firebase Auth (com.google.firebase:firebase-auth is not served). A plain local
// sign-in service: users live in this process; phone codes are made here, not sent by SMS.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
