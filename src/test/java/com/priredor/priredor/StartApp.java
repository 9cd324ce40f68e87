/*
 * Collecting and ordering are separate steps. collect walks the view tree in child order and keeps
 * visible, non-empty TextViews. The sort then orders them by their on-screen coordinates. The same
 * decor view is then drawn into a bitmap the size of its layout.
 */
package com.priredor.priredor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * The app's start: `mvn -q test -Dtest=StartApp` starts MainActivity as the launcher would,
 * prints the text of each shown view in screen order and writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // setup runs the activity through create, start and resume and makes it visible, so the
        // decor view has a size to draw.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        List<TextView> shown = new ArrayList<>();
        collect(decor, shown);
        // Sorts by y and then by x; location is recomputed on every comparison.
        shown.sort(Comparator.comparingInt((TextView v) -> location(v)[1]).thenComparingInt(v -> location(v)[0]));
        for (TextView view : shown) {
            System.out.println(view.getText());
        }
        // Native graphics mode makes draw produce real pixels. Quality 100 has no effect on PNG,
        // which is lossless.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int[] location(View view) {
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return xy;
    }

    private static void collect(View view, List<TextView> shown) {
        // A view that is not VISIBLE prunes its whole subtree. Views that are VISIBLE but lie off
        // screen are still included.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews too, so their labels are printed as well; empty texts are left
        // out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), shown);
            }
        }
    }
}
