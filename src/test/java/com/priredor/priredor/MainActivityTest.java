/*
 * Robolectric tests of MainActivity as a user sees it and as the table stores it. They cover
 * first-start seeding, paging four rows at a time for coins, the coin badge and its background,
 * ads shown in place of spending when coins run short, the ping check and its count updates, the
 * tutorial's wait dialog, and start-up registration. Each test sets coins or the intro flag
 * through ProxyPreferences before start, or through activity.coinStore afterwards, and reads
 * results from the activity's fields, the rows' text views and toasts. Native graphics mode lets
 * the badge test compare real pixel colours.
 */
package com.priredor.priredor;

import android.app.Dialog;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.priredor.priredor.System.ProxyDatabaseHelper;
import com.priredor.priredor.System.ProxyPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.fabric.sdk.android.Fabric;

import static com.priredor.priredor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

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
        // Showing the tutorial also records the intro as seen, so the next start does not show it.
        assertTrue(new ProxyPreferences(app()).isIntroSeen());
    }

    @Test
    public void laterStartKeepsTheTableAndDropsRowsThatFailedMoreThanFourTimes() {
        // With the intro already seen, the bundled list is not seeded, so only the two inserted
        // rows exist.
        new ProxyPreferences(app()).setIntroSeen(true);
        insertProxy("127.0.0.1", 5);
        insertProxy("127.0.0.2", 4);

        MainActivity activity = start();

        // Count 5 is over the limit, so that row is deleted from the table. Count 4 is kept, so
        // the cut-off is more than four.
        assertEquals(1, activity.proxyList.size());
        assertEquals(-1, countOf("127.0.0.1"));
        assertEquals("127.0.0.2", text(activity, 0, R.id.iptxt));
        // A single row fits in the first page of four, so there is nothing more to load and the
        // button hides.
        assertEquals(View.GONE, activity.loadMoreButton.getVisibility());
        assertNull(find(activity.getWindow().getDecorView(), ShowcaseView.class));
    }

    @Test
    public void loadMoreShowsFourMoreRowsForTwoCoins() {
        MainActivity activity = start();

        // Each tap costs 2 coins and shows four more rows: 5 coins become 3, and 4 rows become 8.
        // The second tap adds only the 2 rows left of ten, leaves 1 coin and hides the button.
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
        // in the first seconds no ad is set up yet: the taps show none and crash nothing
        activity.iconView.performClick();
        activity.pingButton.performClick();
        assertEquals("0", activity.coinBadge.getText().toString());
        // Three seconds of fake time let the ads load before the next taps.
        idleFor(3);

        activity.pingButton.performClick();
        assertTrue(ShadowToast.showedToast("No Coin! See this video and reward 10coins"));
        // The ping check itself did not start; the ad ran in its place.
        assertFalse(activity.pingRequested);
        // the rewarded video's 10 coins, then the interstitial's 2
        assertEquals("12", activity.coinBadge.getText().toString());

        // One coin is below the 2 a page costs, so load-more shows the ad instead: the list stays
        // at four rows and the balance goes from 1 to 11.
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

        // The check costs one coin, taking the default balance from 5 to 4.
        activity.pingButton.performClick();
        idle();
        assertEquals("4", activity.coinBadge.getText().toString());
        assertEquals("Checking...", text(activity, 2, R.id.pingtxt));
        waitFor(() -> text(activity, 0, R.id.pingtxt).startsWith("Ping: ")
                && text(activity, 1, R.id.pingtxt).equals("Can't get ping!"));
        // substring(6) drops the "Ping: " prefix, and the rest must parse as a positive number.
        assertTrue(Float.parseFloat(text(activity, 0, R.id.pingtxt).substring(6)) > 0);
        // A row that answers has its count reset, from 3 to 0.
        assertEquals(0, countOf("127.0.0.1"));
        waitFor(() -> text(activity, 2, R.id.pingtxt).equals("Disable")); // after the 10 s timeout
        // The row that timed out has its count raised by one, from 1 to 2.
        assertEquals(2, countOf("ff01::1"));
        // the later tries of this run go on after the test: they must change nothing
        activity.pingRequested = false;
    }

    /**
     * Reads the top-left pixel of the drawable's bitmap; the cast fails for any drawable that is
     * not a BitmapDrawable.
     */
    private static int colour(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    @Test
    public void coinBadgeShowsZeroOnItsOwnBackground() {
        new ProxyPreferences(app()).savePoint(1);
        MainActivity activity = start();
        assertEquals("1", activity.coinBadge.getText().toString());
        // At 1 coin the badge uses the styletwo background, and after spending down to 0 it
        // switches to styleone.
        assertEquals(colour(app().getDrawable(R.drawable.styletwo)), colour(activity.coinBadge.getBackground()));

        activity.pingButton.performClick();
        assertEquals("0", activity.coinBadge.getText().toString());
        assertEquals(colour(app().getDrawable(R.drawable.styleone)), colour(activity.coinBadge.getBackground()));
    }

    @Test
    public void rewardedVideoGivesTenCoinsWhileTheBalanceIsTenOrLess() {
        new ProxyPreferences(app()).savePoint(10);
        MainActivity activity = start();
        // Two seconds let the rewarded video load before the tap.
        idleFor(2);

        activity.iconView.performClick();
        // 10 + 10 = 20, so the reward still pays at exactly ten coins.
        assertEquals("20", activity.coinBadge.getText().toString());
        assertEquals("You got 10Coins", ShadowToast.getTextOfLatestToast());

        // At 11, above ten, the reward pays nothing and the balance stays at 11.
        activity.coinStore.savePoint(11);
        activity.iconView.performClick(); // a new video was loaded after the reward
        assertEquals("11", activity.coinBadge.getText().toString());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void closedInterstitialGivesTwoCoinsWhileTheBalanceIsTenOrLess() {
        new ProxyPreferences(app()).savePoint(9);
        MainActivity activity = start();
        idleFor(3);
        View connect = row(activity, 0).findViewById(R.id.cntbtn);

        // The interstitial shown on connect closes at once and pays 2 coins: 9 becomes 11. At 11
        // the next close pays nothing. After the balance is reset to 10, it pays again and 10
        // becomes 12.
        connect.performClick();
        assertEquals("11", activity.coinBadge.getText().toString());
        connect.performClick(); // loaded again after it closed
        assertEquals("11", activity.coinBadge.getText().toString());
        activity.coinStore.savePoint(10);
        connect.performClick();
        assertEquals("12", activity.coinBadge.getText().toString());
    }

    @Test
    public void tutorialOpensTheWaitDialogWhoseCountdownEndsTheApp() {
        MainActivity activity = start();
        ShowcaseView overlay = find(activity.getWindow().getDecorView(), ShowcaseView.class);

        // Tapping the overlay's button hides it and opens the wait dialog.
        overlay.findViewById(R.id.showcase_button).performClick();
        idle();
        assertFalse(overlay.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView timer = dialog.findViewById(R.id.timertxt);
        idleFor(144); // the last tick had 65 s and a few ms left
        // 65 s is shown as minutes and then seconds, with no padding: 1 minute and 5 seconds read
        // "1:5".
        assertEquals("1:5", timer.getText().toString());

        dialog.findViewById(R.id.ratebtn).performClick();
        // Rating opens this package's store page but does not end the app; only the countdown does
        // that.
        assertEquals("market://details?id=com.priredor.priredor", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
        // 66 more seconds run the countdown past its end, which shows the toast and finishes the
        // activity.
        idleFor(66);
        assertEquals("Done! open app again", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Skip still dismisses the dialog after the activity is already finishing.
        dialog.findViewById(R.id.skipbtn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startUpStartsCrashReportingAndSubscribesToAllUsers() {
        // Clears recorded kits and topics so the assertions see only what this start adds.
        Fabric.kits = new Object[0];
        FirebaseMessaging.getInstance().topics.clear();

        start();

        assertTrue(Fabric.kits[0] instanceof Crashlytics);
        assertTrue(FirebaseMessaging.getInstance().topics.contains("AllUsers"));
    }
}
