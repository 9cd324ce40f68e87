package com.priredor.priredor;

import android.database.DatabaseUtils;
import android.view.View;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.priredor.priredor.System.ProxyDatabaseHelper;
import com.priredor.priredor.System.ProxyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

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

    @Test
    public void laterStartKeepsTheTableAndDropsRowsThatFailedMoreThanFourTimes() {
        new ProxyPreferences(app()).setIntroSeen(true);
        insertProxy("127.0.0.1", 5);
        insertProxy("127.0.0.2", 4);

        MainActivity activity = start();

        assertEquals(1, activity.proxyList.size());
        assertEquals(-1, countOf("127.0.0.1"));
        assertEquals("127.0.0.2", text(activity, 0, R.id.iptxt));
        assertEquals(View.GONE, activity.loadMoreButton.getVisibility());
        assertNull(find(activity.getWindow().getDecorView(), ShowcaseView.class));
    }

    @Test
    public void loadMoreShowsFourMoreRowsForTwoCoins() {
        MainActivity activity = start();

        activity.loadMoreButton.performClick();
        assertEquals(8, activity.proxyAdapter.getItemCount());
        assertEquals("3", activity.coinBadge.getText().toString());
        assertEquals(View.VISIBLE, activity.loadMoreButton.getVisibility());

        activity.loadMoreButton.performClick();
        assertEquals(10, activity.proxyAdapter.getItemCount());
        assertEquals("1", activity.coinBadge.getText().toString());
        assertEquals(View.GONE, activity.loadMoreButton.getVisibility());
    }

    @Test
    public void withoutCoinsTheButtonsShowTheAdsInstead() {
        new ProxyPreferences(app()).savePoint(0);
        MainActivity activity = start();
        idleFor(3);

        activity.pingButton.performClick();
        assertTrue(ShadowToast.showedToast("No Coin! See this video and reward 10coins"));
        assertFalse(activity.pingRequested);
        // the rewarded video's 10 coins, then the interstitial's 2
        assertEquals("12", activity.coinBadge.getText().toString());

        activity.coinStore.savePoint(1);
        activity.loadMoreButton.performClick();
        assertTrue(ShadowToast.showedToast("No Coin! See this ad and reward 10 coins"));
        assertEquals(4, activity.proxyAdapter.getItemCount());
        assertEquals("11", activity.coinBadge.getText().toString());
    }

    @Test
    public void pingCheckShowsEachRowsAnswerAndKeepsItsFailureCount() throws Exception {
        new ProxyPreferences(app()).setIntroSeen(true);
        insertProxy("ff01::1", 1); // never answers
        insertProxy("127.255.255.255", 0); // fails with an error
        insertProxy("127.0.0.1", 3);
        MainActivity activity = start();

        activity.pingButton.performClick();
        idle();
        assertEquals("4", activity.coinBadge.getText().toString());
        assertEquals("Checking...", text(activity, 2, R.id.pingtxt));
        waitFor(() -> text(activity, 0, R.id.pingtxt).startsWith("Ping: ")
                && text(activity, 1, R.id.pingtxt).equals("Can't get ping!"));
        assertTrue(Float.parseFloat(text(activity, 0, R.id.pingtxt).substring(6)) > 0);
        assertEquals(0, countOf("127.0.0.1"));
        waitFor(() -> text(activity, 2, R.id.pingtxt).equals("Disable")); // after the 10 s timeout
        assertEquals(2, countOf("ff01::1"));
        // the later tries of this run go on after the test: they must change nothing
        activity.pingRequested = false;
    }
}
