package com.stealthcopter.networktools;

import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.net.InetAddress;

/**
 * Stand-in for the ping library: pings an address for real, off the main thread, with
 * InetAddress.isReachable. Ping.onAddress(address).setTimeOutMillis(ms).setTimes(n).doPing(listener).
 */
public class Ping {
    private final String address;
    private int timeout = 1000;
    private int times = 1;

    private Ping(String address) {
        this.address = address;
    }

    public static Ping onAddress(String address) {
        return new Ping(address);
    }

    /** Timeout of each try, in milliseconds. */
    public Ping setTimeOutMillis(int timeoutMs) {
        timeout = timeoutMs;
        return this;
    }

    /** Number of tries. */
    public Ping setTimes(int times) {
        this.times = times;
        return this;
    }

    /** Starts the run: one result a try, then the end of the run; an error ends it at once. */
    public void doPing(final PingListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress inetAddress = InetAddress.getByName(address);
                    for (int i = 0; i < times; i++) {
                        long start = System.nanoTime();
                        boolean reachable = inetAddress.isReachable(timeout);
                        float ms = reachable ? (System.nanoTime() - start) / 1e6f : 0;
                        listener.onResult(new PingResult(ms));
                    }
                    // These stats carry nothing, unlike the library's, which sum up the run.
                    listener.onFinished(new PingStats());
                } catch (Exception e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

    /** What a run reports. */
    public interface PingListener {
        void onResult(PingResult result);

        void onFinished(PingStats pingStats);

        void onError(Exception exception);
    }
}
