package com.google.android.gms.ads;

/** Stand-in for an ad request. */
public class c_2 {
    /** Stand-in for the ad request's builder. */
    public static class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
