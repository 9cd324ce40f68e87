package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the messaging entry point: subscribing to a topic records it; no server is reached. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Accepts any topic, unlike Firebase.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
