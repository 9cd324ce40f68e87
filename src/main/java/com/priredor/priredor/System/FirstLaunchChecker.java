package com.priredor.priredor.System;

import android.content.Context;

/**
 * Reads the intro-seen flag that ProxyPreferences keeps.
 */
public class FirstLaunchChecker extends ProxyPreferences {
    public FirstLaunchChecker(Context context) {
        super(context);
    }

    /**
     * True while the intro has not been seen.
     */
    public boolean check() {
        // Negated: true means the intro still has to be shown.
        return !isIntroSeen();
    }
}
