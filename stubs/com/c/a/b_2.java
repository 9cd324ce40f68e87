package com.c.a;

import java.net.InetAddress;

/**
 * Stand-in for the ping library: pings an address for real, off the main thread, with
 * InetAddress.isReachable. b_2.a(address).a(timeoutMs).b(times).a(listener).
 */
public class b_2 {
    private final String address;
    private int timeout = 1000;
    private int times = 1;

    private b_2(String address) {
        this.address = address;
    }

    public static b_2 a(String address) {
        return new b_2(address);
    }

    /** Timeout of each try, in milliseconds. */
    public b_2 a(int timeoutMs) {
        timeout = timeoutMs;
        return this;
    }

    /** Number of tries. */
    public b_2 b(int times) {
        this.times = times;
        return this;
    }

    /** Starts the run: one result a try, then the end of the run; an error ends it at once. */
    public void a(final a_2 listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InetAddress inetAddress = InetAddress.getByName(address);
                    for (int i = 0; i < times; i++) {
                        long start = System.nanoTime();
                        boolean reachable = inetAddress.isReachable(timeout);
                        float ms = reachable ? (System.nanoTime() - start) / 1e6f : 0;
                        listener.a(new com.c.a.a.b_2(ms));
                    }
                    listener.a(new com.c.a.a.c());
                } catch (Exception e) {
                    listener.a(e);
                }
            }
        }).start();
    }

    /** What a run reports. */
    public interface a_2 {
        void a(com.c.a.a.b_2 result);

        void a(com.c.a.a.c end);

        void a(Exception exception);
    }
}
