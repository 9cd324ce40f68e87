/*
 * Static helpers that Robolectric tests share to start MainActivity, drive the main looper, read
 * views of the shown proxy rows and read or seed ProxyTable directly through ProxyDatabaseHelper.
 * The app's work posted to the main thread reaches the views only when a test calls idle, idleFor
 * or waitFor. start idles once so the activity's first posted work is done before a test looks.
 * The database helpers each open a fresh ProxyDatabaseHelper, so tests can call them before or
 * after start.
 */
package com.priredor.priredor;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priredor.priredor.System.ProxyDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app in tests as a person would: starts it, lets time pass, reads the shown rows. */
final class AppDriver {
    private AppDriver() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        // Advances the looper's fake clock and runs every delayed task that falls due on the way,
        // so idleFor(2) runs work posted 2 s ahead.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeps 20 ms of real time between rounds for up to 30000 ms. Real sleeps are needed
        // because other threads do the work and the fake clock does not drive them. Each round
        // idles so that results they posted reach the views before the condition is read.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("condition not met in 30 s");
    }

    static View row(MainActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so tests
        // scroll to far rows first.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(MainActivity activity, int position, int id) {
        return ((TextView) row(activity, position).findViewById(id)).getText().toString();
    }

    static void insertProxy(String ip, int count) {
        ContentValues values = new ContentValues();
        values.put("ip", ip);
        values.put("port", "443");
        values.put("secret", "dd00");
        values.put("count", count);
        // Adds a row on each call without merging rows that share an ip. Tests call it before
        // start to seed the table.
        new ProxyDatabaseHelper(app()).getWritableDatabase().insert("ProxyTable", null, values);
    }

    /** The count column of the row with this address, -1 when there is none. */
    static int countOf(String ip) {
        try (Cursor cursor = new ProxyDatabaseHelper(app()).getReadableDatabase()
                .rawQuery("SELECT count FROM ProxyTable WHERE ip = ?", new String[] {ip})) {
            // moveToFirst is false when nothing matches, which gives -1. If several rows share the
            // ip, only the first row's count is read.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /**
     * Depth-first search in child order that returns the root itself if it matches, otherwise the
     * first match below it, or null.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
