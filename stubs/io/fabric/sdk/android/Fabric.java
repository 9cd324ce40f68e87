package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for the crash-reporting start-up: accepts the kits it is started with; nothing is reported. */
public class Fabric {
    public static Object[] kits = new Object[0];

    public static void with(Context context, Object... kits) {
        Fabric.kits = kits;
    }
}
