package com.google.android.gms.ads;

/** Stand-in for the ad listener. */
public abstract class a_2 {
    /** The ad was closed. */
    public void c() {
    }
}
