package com.google.android.gms.ads.reward;

/** Stand-in for the reward item that a watched rewarded video grants. */
public class RewardItem {
}
