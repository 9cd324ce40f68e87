package com.priredor.priredor.System;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Receives instance token refreshes and passes each new token to sendRegistrationToServer.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Prendre en compte le rafraîchissement du jeton de l'instance
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token");

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * This has no body, so a refreshed token is only logged as an event and then dropped.
     */
    private void sendRegistrationToServer(String token) {
        // Le jeton n'est envoyé nulle part.
    }
}
