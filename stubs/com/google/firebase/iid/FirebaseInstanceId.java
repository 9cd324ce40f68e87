package com.google.firebase.iid;

import java.util.UUID;

/** Stand-in for the instance id: the token is generated once and kept; no server is reached. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null, unlike Firebase.
     */
    public String getToken() {
        return token;
    }
}
