package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.c;

/** Stand-in for the ads entry point that gives the rewarded video. */
public class h {
    public static c a(Context context) {
        return new c();
    }
}
