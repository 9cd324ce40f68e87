package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/** Stand-in for the messaging entry point: subscribing to a topic records it; no server is reached. */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public final Set<String> topics = new LinkedHashSet<>();

    public static a_2 a() {
        return INSTANCE;
    }

    /** Subscribes to the topic. */
    public void a(String topic) {
        topics.add(topic);
    }
}
