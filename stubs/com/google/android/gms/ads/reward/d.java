package com.google.android.gms.ads.reward;

/** Stand-in for the rewarded video listener: the eight callbacks that MainActivity overrides. */
public interface d {
    /** Closed. */
    void u_();

    void v_();

    void w_();

    void x_();

    void y_();

    /** Rewarded. */
    void a(b_2 reward);

    void e();

    void a_(int errorCode);
}
