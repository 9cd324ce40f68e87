package com.b.a.a.a;

import android.app.Activity;

import com.github.amlcurran.showcaseview.targets.ViewTarget;

/** Stand-in name for ShowcaseView's ViewTarget: the view that the overlay points at. */
public class b_2 extends ViewTarget {
    public b_2(int viewId, Activity activity) {
        super(viewId, activity);
    }
}
