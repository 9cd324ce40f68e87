package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the rewarded video ad: a request loads at once; showing a loaded one grants the
 * reward, as a watched video does, then reports it closed; showing one that is not loaded does
 * nothing. No ad service is reached.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * No onRewardedVideoAdLoaded call here, unlike the real ad.
     */
    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onRewarded(new RewardItem());
        listener.onRewardedVideoAdClosed();
    }
}
