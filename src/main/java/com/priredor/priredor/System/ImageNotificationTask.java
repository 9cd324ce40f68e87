/*
 * Downloads a picture on a background thread, then posts a big-picture notification that opens a
 * stored link when tapped. The constructor captures every value the notification needs. execute
 * runs doInBackground, which fetches the bitmap from imageUrl through loadImage. The framework
 * then passes that bitmap to onPostExecute on the main thread, which hands it to showNotification.
 * A failed download yields null, and the notification is still posted with that null picture; as
 * an AsyncTask, each instance can be executed only once.
 */
package com.priredor.priredor.System;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.priredor.priredor.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Raw AsyncTask type, so parameters and the result travel as Object and are cast in doInBackground
 * and onPostExecute.
 */
class ImageNotificationTask extends AsyncTask {
    private Context context;
    private String title;
    private String text;
    /**
     * Source of the big picture; loadImage reads this field rather than its arguments.
     */
    private String imageUrl;
    private String subtitle;
    private String link;
    /**
     * Already decoded bitmap used as the large icon and, from API 23, as the small icon; may be
     * null.
     */
    private Bitmap icon;

    public ImageNotificationTask(Context context, String title, String text, String imageUrl, String subtitle, String link,Bitmap icon) {
        this.context = context;
        this.title = title;
        this.text = text;
        this.imageUrl = imageUrl;
        this.subtitle = subtitle;
        this.link = link;
        this.icon=icon;
    }

    /**
     * Opens an HTTP connection to imageUrl, decodes the whole response body into a bitmap, then
     * closes the stream and the connection. A malformed URL or an I/O failure is printed and gives
     * null, and BitmapFactory also returns null when the body is not a decodable image.
     */
    protected Bitmap loadImage(String... args) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the tap intent from link, picks one of two builder chains by API level, and posts the
     * result under a random id.
     */
    protected void showNotification(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(link));
        // FLAG_ONE_SHOT lets this pending intent fire once, which matches the auto-cancel flag
        // that removes the notification on its first tap.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_ONE_SHOT);
        Notification notification=null;
        Random rand = null;
        NotificationManager notificationManager = null;
        // Icon.createWithBitmap exists only from API 23, so older devices, and an icon that did not
        // decode, take the coin drawable as the small icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The big picture is the downloaded bitmap and the large icon is the separate icon
            // bitmap. The vibration pattern alternates off and on times in milliseconds, so it
            // waits 1 s, vibrates 1 s, then pauses 1 s. The light blinks green, 3000 ms on and
            // 3000 ms off.
            notification=new Notification.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(icon == null ? Icon.createWithResource(context, R.drawable.coin) : Icon.createWithBitmap(icon))
                    .setLargeIcon(icon)
                    .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap))
                    .setVibrate(new long[] { 1000, 1000, 1000 })
                    .setLights(Color.GREEN, 3000, 3000)
                    .build();
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            rand = new Random();
        }else{
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Before API 23 the small icon is the coin resource id, because the Icon overload of
            // setSmallIcon is not available there.
            notification=new Notification.Builder(context)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setSmallIcon(R.drawable.coin)
                    .setLargeIcon(icon)
                    .setStyle(new Notification.BigPictureStyle().bigPicture(bitmap))
                    .setVibrate(new long[] { 1000 })
                    .setLights(Color.GREEN, 3000, 3000)
                    .build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            rand = new Random();
        }

        // nextInt(61) + 20 gives an id from 20 to 80 (0 → 20, 60 → 80). A second notification that
        // draws the same id replaces the first, while different ids stack.
        notificationManager.notify(rand.nextInt(61) + 20, notification);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The cast needs params to be a String[] at runtime, which execute(new String[0])
        // provides.
        return loadImage((String[])params);
    }

    @Override
    protected void onPostExecute(Object object) {
        // Runs on the main thread with doInBackground's result, which may be null.
        showNotification((Bitmap)object);
    }
}
