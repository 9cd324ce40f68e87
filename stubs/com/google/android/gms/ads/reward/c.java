package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.c_2;

/**
 * Stand-in for the rewarded video ad: a request loads at once; showing a loaded one grants the
 * reward, as a watched video does, then reports it closed; showing one that is not loaded does
 * nothing. No ad service is reached.
 */
public class c {
    private d listener;
    private boolean loaded;

    public void a(d listener) {
        this.listener = listener;
    }

    /** Loads it. */
    public void a(String adUnitId, c_2 request) {
        loaded = true;
    }

    /** Shows it. */
    public void a() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.a(new b_2());
        listener.u_();
    }
}
