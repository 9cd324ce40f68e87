package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the banner ad view: a plain placeholder box; no ad service is reached. */
public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the banner: the placeholder box is all there is to show. */
    public void loadAd(AdRequest request) {
    }
}
