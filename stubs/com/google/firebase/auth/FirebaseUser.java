// Stand-in for the Firebase Auth SDK (a sign-in service that can't be had here): an account's
// uid.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
