/*
 * Tests of the push handler and the token service. Each push builds a JSON message, delivers it to
 * MyFirebaseMessagingService and then checks ProxyTable, ProxyPreferences, the shown list or
 * posted notifications. A local HttpServer on a system-chosen port serves the banner, icon and
 * image URLs and records each requested path, so tests can tell what was fetched. Results arrive
 * from other threads, so tests use waitFor instead of a single idle.
 */
package com.priredor.priredor;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.priredor.priredor.System.MyFirebaseInstanceIDService;
import com.priredor.priredor.System.MyFirebaseMessagingService;
import com.priredor.priredor.System.ProxyDatabaseHelper;
import com.priredor.priredor.System.ProxyPreferences;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static com.priredor.priredor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyFirebaseMessagingServiceTest {
    private HttpServer server;
    private String images;
    /**
     * The server's thread adds paths while the test thread reads them, hence a copy-on-write list.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();

    /** Serves a 40x20 PNG at every .png path on 127.0.0.1, and text at the others. */
    @Before
    public void serveImages() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x20 RGB image is enough for the loaders to decode.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system choose a free port, which is read back into images below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            // Paths not ending in .png get plain text, which tests use for an icon that cannot be
            // decoded.
            byte[] sent = exchange.getRequestURI().getPath().endsWith(".png") ? png.toByteArray() : "not an image".getBytes();
            // Sends status 200 with the exact body length, so the client reads a body of fixed
            // length.
            exchange.sendResponseHeaders(200, sent.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(sent);
            }
        });
        server.start();
        images = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Delivers a push as Android does. */
    private static void push(String json) {
        // The message's fields travel as one JSON string in the data extra, and startCommand hands
        // the intent to the service.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("data", json);
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static String proxy(String ip, String secret) {
        // ip and secret are pasted in without escaping, so they must not contain quotes.
        return "{\"ip\": \"" + ip + "\", \"port\": \"443\", \"secret\": \"" + secret + "\"}";
    }

    @Test
    public void proxyUpdateAddsNewRowsAndSavesTheBannerAndLink() throws Exception {
        ProxyPreferences prefs = new ProxyPreferences(app());
        // A row that exists before the pushes; the last push sends two entries with this same ip.
        insertProxy("127.0.0.1", 0);

        // The first push has a link but no banner, and the second has neither.
        push("{\"type\": \"proxy\", \"result\": [" + proxy("127.0.0.3", "dd03") + "], \"link\": \"https://example.org/a\"}");
        push("{\"type\": \"proxy\", \"result\": [" + proxy("127.0.0.4", "dd04") + "]}");
        // New rows start with a count of 0.
        waitFor(() -> countOf("127.0.0.4") == 0);
        assertEquals(0, countOf("127.0.0.3")); // kept, though its message had no banner
        // A link without a banner is not saved, so both settings stay empty.
        assertEquals("", prefs.getBanner());
        assertEquals("", prefs.getLink());

        push("{\"type\": \"proxy\", \"result\": [" + proxy("127.0.0.1", "dd00") + ", " + proxy("127.0.0.1", "dd01")
                + "], \"banner\": \"" + images + "banner.png\", \"link\": \"https://example.org/b\"}");
        waitFor(() -> !prefs.getLink().isEmpty()); // saved after the banner
        assertEquals(images + "banner.png", prefs.getBanner());
        assertEquals("https://example.org/b", prefs.getLink());
        SQLiteDatabase database = new ProxyDatabaseHelper(app()).getReadableDatabase();
        assertEquals(1, DatabaseUtils.queryNumEntries(database, "ProxyTable", "ip = ? AND secret = ?", new String[] {"127.0.0.1", "dd00"}));
        assertEquals(1, DatabaseUtils.queryNumEntries(database, "ProxyTable", "ip = ? AND secret = ?", new String[] {"127.0.0.1", "dd01"}));
    }

    @Test
    public void bannerRowShowsTheSavedImageAndOpensTheLink() throws Exception {
        push("{\"type\": \"proxy\", \"result\": [" + proxy("127.0.1.1", "dd01") + ", " + proxy("127.0.1.2", "dd02") + ", "
                + proxy("127.0.1.3", "dd03") + "], \"banner\": \"" + images + "banner.png\", \"link\": \"https://example.org/b\"}");
        ProxyPreferences prefs = new ProxyPreferences(app());
        // The saved link shows that the push has been fully handled.
        waitFor(() -> !prefs.getLink().isEmpty());
        // Six coins pay for the three load-more taps below, at two each.
        prefs.savePoint(6);
        MainActivity activity = start(); // these three and the ten bundled ones
        idleFor(3);

        View bannerRow = row(activity, 2);
        // Row 2 is the banner row, and its proxy part is hidden.
        assertEquals(View.GONE, bannerRow.findViewById(R.id.rlpost).getVisibility());
        ImageView banner = bannerRow.findViewById(R.id.banner);
        waitFor(() -> banner.getDrawable() instanceof GlideBitmapDrawable);
        // Exact equality means the banner was fetched just once.
        assertEquals(List.of("/banner.png"), requested);
        banner.performClick();
        assertEquals("https://example.org/b", shadowOf(activity).getNextStartedActivity().getDataString());

        // Row 3 may not be laid out until it is scrolled to, and row() needs a laid-out holder.
        activity.recyclerView.scrollToPosition(3);
        idle();
        assertEquals("127.0.0.8", text(activity, 3, R.id.iptxt)); // the third proxy, shifted by one
        row(activity, 3).findViewById(R.id.sharebtn).performClick();
        // Share uses the shifted row's own address, so the banner row does not put the taps out of
        // line.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("server=127.0.0.8&"));

        // the banner row comes on top of the proxies shown, so the last one shows too
        activity.loadMoreButton.performClick();
        activity.loadMoreButton.performClick();
        // Four proxies plus the banner row, then two taps adding four each, gives 13 items. With
        // 13 proxies in all, one is still hidden and the button stays.
        assertEquals(13, activity.proxyAdapter.getItemCount());
        assertEquals(View.VISIBLE, activity.loadMoreButton.getVisibility());
        activity.loadMoreButton.performClick();
        assertEquals(View.GONE, activity.loadMoreButton.getVisibility());
        activity.recyclerView.scrollToPosition(13);
        idle();
        // Item 13 is the thirteenth proxy, the first entry of the push.
        assertEquals("127.0.1.1", text(activity, 13, R.id.iptxt));
    }

    @Test
    public void adNotificationIsPostedUnlessItsAppIsInstalled() throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // The first %s is the title and the second is the URL path; the opening brace comes from
        // each push call.
        String ad = "\"title\": \"%s\", \"url\": \"https://example.org/%s\", \"icon_url\": \"" + images
                + "icon.png\", \"image_url\": \"" + images + "image.png\", \"description\": \"Try it\"}";

        // No app with this package is installed, so the notification is posted.
        push("{\"type\": \"ads\", \"package\": \"org.example.absent\", " + String.format(ad, "Absent", "absent"));
        waitFor(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals("Absent", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try it", posted.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens the ad's URL.
        assertEquals("https://example.org/absent", shadowOf(posted.contentIntent).getSavedIntent().getDataString());
        // The icon and the image were both fetched from the local server.
        assertTrue(requested.containsAll(List.of("/icon.png", "/image.png")));

        manager.cancelAll();
        // This app's own package is installed, so this ad posts nothing. The single notification
        // seen afterwards is the one from the next push.
        push("{\"type\": \"ads\", \"package\": \"com.priredor.priredor\", " + String.format(ad, "Installed", "installed"));
        push("{\"type\": \"ads\", \"package\": \"none\", " + String.format(ad, "None", "none"));
        waitFor(() -> notifications.size() == 1);
        assertEquals("None", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void adNotificationHasTheAppsIconWhenItCannotUseItsOwn() throws Exception {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        String ad = "{\"type\": \"ads\", \"package\": \"none\", \"title\": \"Ad\", \"url\": \"https://example.org/\", \"icon_url\": \""
                + images + "%s\", \"image_url\": \"" + images + "image.png\", \"description\": \"Try it\"}";

        // icon.txt returns text that does not decode, so the app's coin drawable becomes the small
        // icon.
        push(String.format(ad, "icon.txt")); // not an image
        waitFor(() -> notifications.size() == 1);
        assertEquals(R.drawable.coin, notifications.getAllNotifications().get(0).getSmallIcon().getResId());

        manager.cancelAll();
        int sdk = Build.VERSION.SDK_INT;
        // The level is put back in finally so that later tests see it even if waiting fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1); // no bitmap icons yet
        try {
            push(String.format(ad, "icon.png"));
            waitFor(() -> notifications.size() == 1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(R.drawable.coin, notifications.getAllNotifications().get(0).getSmallIcon().getResId());
    }

    @Test
    public void tokenRefreshLogsTheNewToken() {
        // The token service writes its message under the MyFirebaseIIDService tag, and the test
        // reads the first entry.
        Robolectric.buildService(MyFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        assertEquals("Refreshed token", ShadowLog.getLogsForTag("MyFirebaseIIDService").get(0).msg);
    }
}
