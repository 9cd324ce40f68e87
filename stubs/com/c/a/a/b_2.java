package com.c.a.a;

/** Stand-in for the ping library's result of one try. */
public class b_2 {
    private final float timeMs;

    public b_2(float timeMs) {
        this.timeMs = timeMs;
    }

    /** Round-trip time in milliseconds; 0 when the address did not answer. */
    public float b() {
        return timeMs;
    }
}
