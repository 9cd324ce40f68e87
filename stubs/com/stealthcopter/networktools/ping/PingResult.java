package com.stealthcopter.networktools.ping;

/** Stand-in for the ping library's result of one try. */
public class PingResult {
    private final float timeMs;

    public PingResult(float timeMs) {
        this.timeMs = timeMs;
    }

    /** Round-trip time in milliseconds; 0 when the address did not answer. */
    public float getTimeTaken() {
        return timeMs;
    }
}
