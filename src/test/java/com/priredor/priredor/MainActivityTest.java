package com.priredor.priredor;

import android.database.DatabaseUtils;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.priredor.priredor.System.ProxyDatabaseHelper;
import com.priredor.priredor.System.ProxyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.priredor.priredor.AppDriver.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Test
    public void firstStartSeedsTheBundledListAndShowsTheTutorial() {
        MainActivity activity = start();

        assertEquals(10, DatabaseUtils.queryNumEntries(new ProxyDatabaseHelper(app()).getReadableDatabase(), "ProxyTable"));
        assertEquals(4, activity.proxyAdapter.getItemCount());
        assertEquals("127.0.0.10", text(activity, 0, R.id.iptxt));
        assertEquals("127.0.0.9", text(activity, 1, R.id.iptxt));
        assertEquals("5", activity.coinBadge.getText().toString());
        assertTrue(find(activity.getWindow().getDecorView(), ShowcaseView.class).isShowing());
        assertTrue(new ProxyPreferences(app()).isIntroSeen());
    }
}
