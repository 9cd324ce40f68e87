package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the interstitial ad: a request loads at once; showing a loaded one closes it at
 * once, and it must be loaded again before it shows again. No ad service is reached.
 */
public class g {
    private a_2 listener;
    private boolean loaded;

    public g(Context context) {
    }

    /** Ad unit id. */
    public void a(String adUnitId) {
    }

    public void a(c_2 request) {
        loaded = true;
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Whether it is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows it. */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.c();
        }
    }
}
