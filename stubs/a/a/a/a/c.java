package a.a.a.a;

import android.content.Context;

/** Stand-in for the crash-reporting start-up: accepts the kits it is started with; nothing is reported. */
public class c {
    public static Object[] kits = new Object[0];

    public static void a(Context context, Object... kits) {
        c.kits = kits;
    }
}
