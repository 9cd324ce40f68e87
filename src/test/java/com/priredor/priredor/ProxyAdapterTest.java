/*
 * Tests what the three buttons of a shown proxy row do. Each test uses row 1 of the bundled list,
 * whose server, port and secret ROW_1 holds in query form. Connect opens the tg link after a
 * delay, and share sends the https link as text. The QR button opens a dialog whose image is
 * decoded with zxing, checked against the link and then shared as a PNG file.
 */
package com.priredor.priredor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;

import static com.priredor.priredor.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProxyAdapterTest {
    private static final String ROW_1 = "server=127.0.0.9&port=452&secret=dd000000000000000000000000011667";

    @Test
    public void connectOpensTheRowsTelegramLinkTwoSecondsLater() {
        MainActivity activity = start();
        idleFor(3);

        row(activity, 1).findViewById(R.id.cntbtn).performClick();
        assertTrue(ShadowToast.showedToast("Please wait,Connecting..."));
        // Nothing starts right after the tap; the view intent appears only after 2 more seconds.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idleFor(2);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("tg://proxy?" + ROW_1, intent.getDataString());
    }

    @Test
    public void shareSendsTheRowsLink() {
        MainActivity activity = start();

        row(activity, 1).findViewById(R.id.sharebtn).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertTrue(intent.getStringExtra(Intent.EXTRA_TEXT).contains("https://t.me/proxy?" + ROW_1));
    }

    @Test
    public void qrCodeHoldsTheRowsLinkAndSharesAsPng() throws Exception {
        MainActivity activity = start();

        row(activity, 1).findViewById(R.id.qrbtn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.qrimg)).getDrawable()).getBitmap();
        // The QR bitmap is 500x500, read into an int array row by row with a stride of 500 for the
        // decoder.
        assertEquals(500, qr.getWidth());
        int[] pixels = new int[500 * 500];
        qr.getPixels(pixels, 0, 500, 0, 0, 500, 500);
        // Decoding the image back shows it holds the https link, not the tg one.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(500, 500, pixels)))).getText();
        assertEquals("https://t.me/proxy?" + ROW_1, read);

        dialog.findViewById(R.id.shareqrbtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser that carries the send intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(read));
        // EXTRA_STREAM holds a file path the test can open directly. Decoding the file checks it
        // is 500 wide, and the decode fills outMimeType, which must be image/png.
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        BitmapFactory.Options written = new BitmapFactory.Options();
        try (FileInputStream in = new FileInputStream(file.getPath())) {
            assertEquals(500, BitmapFactory.decodeStream(in, null, written).getWidth());
        }
        assertEquals("image/png", written.outMimeType);
    }
}
