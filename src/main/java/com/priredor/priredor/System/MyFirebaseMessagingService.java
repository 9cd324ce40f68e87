/*
 * Handles incoming push messages of two kinds, both read from the message's data map. A proxy
 * message adds each listed ip, port and secret to ProxyTable unless the same triple is already
 * stored. It then saves the banner image URL and the link that ProxyAdapter shows in its banner
 * row. An ads message, unless it names a package already installed on the device, downloads an
 * icon and hands the rest to ImageNotificationTask, which posts the notification. A failure while
 * parsing or storing is printed and the rest of the message is skipped, and the finally block
 * closes the current database helper.
 */
package com.priredor.priredor.System;

import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public ArrayList<String> ips;
    public ArrayList<String> ports;
    public ArrayList<String> secrets;
    public SQLiteDatabase database;
    /**
     * proxyExists replaces this helper on each call, so the helper closed in finally is the last
     * one opened.
     */
    public ProxyDatabaseHelper dbHelper;
    public ProxyPreferences prefs;
    public Cursor cursor;
    public String sql;

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, which
     * is read as not installed.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            dbHelper = new ProxyDatabaseHelper(this);
            database = dbHelper.getWritableDatabase();
            // Uses the application context, so the preferences object does not hold on to the
            // service itself.
            prefs = new ProxyPreferences(getApplicationContext());
            // Loads every stored row into ips, ports and secrets, then closes the cursor. Nothing
            // later in this method reads these lists.
            cursor = database.rawQuery("SELECT * FROM ProxyTable", null);
            secrets = new ArrayList<>();
            ips = new ArrayList<>();
            ports = new ArrayList<>();
            secrets.clear();
            ips.clear();
            ports.clear();
            if (cursor.moveToFirst()) {
                do {
                    ips.add(cursor.getString(cursor.getColumnIndex("ip")));
                    ports.add(cursor.getString(cursor.getColumnIndex("port")));
                    secrets.add(cursor.getString(cursor.getColumnIndex("secret")));
                } while (cursor.moveToNext());
            }
            cursor.close();
            JSONObject jsonObject;
            try {
                // getData() is a Map. Its text form is parsed first, and if that throws, the
                // JSONObject is built from the map entries directly.
                jsonObject = new JSONObject(remoteMessage.getData().toString());
            } catch (Exception e) {
                e.printStackTrace();
                jsonObject = new JSONObject(remoteMessage.getData());
            }
            // Some payloads nest their fields under a data key. Either shape leaves jsonObject
            // holding type and the other fields.
            if(jsonObject.has("data")){
                jsonObject = jsonObject.getJSONObject("data");
            }
            // getString throws JSONException when type is missing, and that ends at the outer
            // catch.
            String type=jsonObject.getString("type");
            if(type.equalsIgnoreCase("proxy")) {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // proxyExists reopens the database on each pass, so the INSERT below runs on the
                // connection that proxyExists just opened.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject pobj = jsonArray.getJSONObject(i);
                    if (!proxyExists(pobj.getString("ip"), pobj.getString("port"), pobj.getString("secret"))) {
                        // Values go in as bound parameters. id autoincrements, and count and ping
                        // take their defaults of 0 and 5000.
                        sql = "INSERT INTO ProxyTable (ip,port,secret) VALUES(?, ?, ?);";
                        database.execSQL(sql, new Object[] {pobj.getString("ip"), pobj.getString("port"), pobj.getString("secret")});
                    } else {
                        Log.d("hast?", "are");
                    }
                }
                // banner and link are read only after all proxies are inserted. A message missing
                // either one keeps its inserts but saves neither value.
                String banner = jsonObject.getString("banner");
                String link = jsonObject.getString("link");
                prefs.saveBanner(banner);
                prefs.saveLink(link);
            }else if(type.equalsIgnoreCase("ads")){
                String title="";
                String remote_url="";
                String icon_url="";
                String image_url="";
                String description="";
                // A package of "none" skips the installed-app check. Both branches read the same
                // five fields.
                if(!jsonObject.getString("package").equals("none")) {
                    PackageManager packageManager = getPackageManager();
                    boolean installed = isPackageInstalled(jsonObject.getString("package"), packageManager);
                    if(installed){
                        // Returning here still runs the finally block, so the helper is closed
                        // even with no notification.
                        return;
                    }else{
                        title=jsonObject.getString("title");
                        remote_url=jsonObject.getString("url");
                        icon_url=jsonObject.getString("icon_url");
                        image_url=jsonObject.getString("image_url");
                        description=jsonObject.getString("description");
                    }
                }else{
                    title=jsonObject.getString("title");
                    remote_url=jsonObject.getString("url");
                    icon_url=jsonObject.getString("icon_url");
                    image_url=jsonObject.getString("image_url");
                    description=jsonObject.getString("description");
                }
                showAdNotification(title, remote_url, icon_url, image_url, description);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            dbHelper.close();
        }
    }
    /**
     * Downloads and decodes the icon on the calling thread, which works because onMessageReceived
     * runs off the main thread. It then starts ImageNotificationTask, which downloads image_url
     * itself. The task receives description as its text and remote_url as its link, and icon_url
     * is passed again in the subtitle slot. A malformed icon URL or an I/O failure is printed, and
     * then no notification is posted.
     */
    public void showAdNotification(String title, String remote_url, String icon_url, String image_url, String description){
        try {
            URL url = new URL(icon_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap icon = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            new ImageNotificationTask(this, title, description, image_url, icon_url, remote_url, icon).execute(new String[0]);
        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Closes the helper in the field, then opens its own helper and writable database, replacing
     * the fields, and closes its cursor.
     */
    public boolean proxyExists(String ip, String port, String secret){
        boolean flag=false;
        dbHelper.close();
        dbHelper = new ProxyDatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        // The match is exact on all three columns, so a proxy with the same ip and port but
        // another secret is stored as a new row.
        String proxySelectQuery = "SELECT * FROM ProxyTable WHERE ip =? "+" AND port =? "+" AND secret =? ";
        Cursor cursor = database.rawQuery(proxySelectQuery, new String[] {ip, port,secret});
        // One or more matching rows count as existing.
        flag= cursor.getCount() > 0;
        cursor.close();
        return flag;
    }
}
