/*
 * Binds stored proxies to rows of a RecyclerView, with an optional banner row, and gives each row
 * connect, share, QR and ping actions. The list shows up to visibleCount proxies, grown by 4
 * through increaseVisibleCount. When a banner URL is saved in ProxyPreferences, position 2 becomes
 * a clickable banner and later positions map to proxy position − 1. Each bind pings the proxy's
 * host with the networktools Ping library. When MainActivity's pingRequested is set, the result is
 * written to the row and the proxy's failure count in ProxyTable is reset or raised. Connect opens
 * a proxy deep link after 2000 ms, and share and the QR dialog use an https proxy link built from
 * the same ip, port and secret.
 */
package com.priredor.priredor.System;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.priredor.priredor.MainActivity;
import com.priredor.priredor.R;
import com.stealthcopter.networktools.Ping;
import com.stealthcopter.networktools.ping.PingResult;
import com.stealthcopter.networktools.ping.PingStats;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ProxyAdapter extends RecyclerView.Adapter<ProxyAdapter.ProxyViewHolder> {
    /**
     * Items are read by index in every action; the adapter never changes the list.
     */
    private ArrayList<ProxyItem> proxies;
    public MainActivity activity;
    /**
     * Result of the latest connectivity check in checkPing, overwritten on every bind.
     */
    public Boolean connected;
    /**
     * Cap on proxy rows; starts at 4 and grows by 4 per increaseVisibleCount.
     */
    int visibleCount=4;
    /**
     * Holds the latest QR built by showQrDialog. The dialog's share button compresses whatever
     * bitmap is in this field when it is pressed.
     */
    Bitmap qrBitmap;
    private ProxyPreferences prefs;

    public ProxyAdapter(ArrayList<ProxyItem> proxies, MainActivity mainActivity) {
        this.proxies = proxies;
        this.activity = mainActivity;
        this.prefs = new ProxyPreferences(mainActivity);
    }

    /**
     * Encodes str as a 500×500 QR matrix and paints each set module with R.color.black and each
     * clear one with R.color.white. When ZXing rejects the input with IllegalArgumentException it
     * returns null, and a WriterException passes to the caller.
     */
    private Bitmap createQrCode(String str)throws WriterException{
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 500, 500, null);
        } catch (IllegalArgumentException unused) {
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[(w * h)];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row at y*w + x, so x=3, y=2 in a 500-wide matrix lands at
            // index 1003.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                int i = offset + x;
                int color;
                if (matrix.get(x, y)) {
                    color = activity.getResources().getColor(R.color.black);
                } else {
                    color = activity.getResources().getColor(R.color.white);
                }
                pixels[i] = color;
            }
        }
        // ARGB_4444 stores 4 bits per channel, which is enough to hold pure black and white.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
    /**
     * Shows at most visibleCount proxies, for example 4, 8 or 12, capped at the list size, and
     * the banner row besides.
     */
    @Override
    public int getItemCount() {
        // Example: with 6 proxies, visibleCount 8 and a saved banner, 6 is below the cap, so the
        // count is 6 + 1 = 7 rows.
        if(visibleCount>proxies.size())
            return proxies.size()+bannerRows();
        else
            return visibleCount+bannerRows();
    }

    /**
     * 1 when a banner is saved and there are proxies above its row 2, else 0.
     */
    public int bannerRows(){
        // prefs is read on every call, so a banner saved later changes the count at the next
        // layout pass.
        return proxies.size()>=2 && !prefs.getBanner().equalsIgnoreCase("") ? 1 : 0;
    }

    @Override
    public ProxyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row inflates the same layout, which holds both the proxy views and the banner
        // views; binding decides which of the two is visible.
        View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.sample,viewGroup,false);
        return new ProxyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ProxyViewHolder holder, final int position) {
        if(!holder.prefs.getBanner().equalsIgnoreCase("")) {
            // With a banner set, row 2 shows the banner and later rows are shifted by one proxy.
            if (position < 2) {
                holder.proxyLayout.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);
                holder.ipText.setText(proxies.get(position).getIp());
                holder.portText.setText(proxies.get(position).getPort());
                holder.secretText.setText(proxies.get(position).getSecret());
                // Each listener captures the position from bind time, and a rebind replaces the
                // listeners with the current position.
                holder.countButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        connectToProxy(position);
                    }
                });
                checkPing(holder, position);
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareProxy(position);
                    }
                });
                holder.qrButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toast appears after showQrDialog returns, because the QR is built on
                        // this same thread.
                        showQrDialog(position);
                        Toast.makeText(activity, "Wait! Generate QRCode...", Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (position == 2) {
                holder.proxyLayout.setVisibility(View.GONE);
                holder.adLayout.setVisibility(View.VISIBLE);
                // Glide loads the saved banner URL into the row's ImageView.
                Glide.with(activity).load(holder.prefs.getBanner()).into(holder.bannerView);
                holder.bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent myIntent = new Intent(Intent.ACTION_VIEW);
                        // The link is read at click time, so a link saved after binding is still
                        // used.
                        myIntent.setData(Uri.parse(holder.prefs.getLink()));
                        activity.startActivity(myIntent);
                    }
                });

            } else {
                // Shifted index: row 3 shows proxy 2, and so on.
                holder.proxyLayout.setVisibility(View.VISIBLE);
                holder.adLayout.setVisibility(View.GONE);
                holder.ipText.setText(proxies.get(position - 1).getIp());
                holder.portText.setText(proxies.get(position - 1).getPort());
                holder.secretText.setText(proxies.get(position - 1).getSecret());
                holder.countButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        connectToProxy(position - 1);
                    }
                });
                // checkPing receives the proxy index, not the row position.
                checkPing(holder, position - 1);
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareProxy(position - 1);
                    }
                });
                holder.qrButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showQrDialog(position - 1);
                        Toast.makeText(activity, "Wait! Generate QRCode...", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }else{
            holder.proxyLayout.setVisibility(View.VISIBLE);
            holder.adLayout.setVisibility(View.GONE);
            // Without a banner, the row position equals the proxy index.
            holder.ipText.setText(proxies.get(position).getIp());
            holder.portText.setText(proxies.get(position).getPort());
            holder.secretText.setText(proxies.get(position).getSecret());
            holder.countButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    connectToProxy(position);
                }
            });
            checkPing(holder, position);
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareProxy(position);
                }
            });
            holder.qrButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showQrDialog(position);
                    Toast.makeText(activity, "Wait! Generate QRCode...", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    /**
     * Uses the device's active network as the connectivity gate. Nothing is pinged while there is
     * none.
     */
    public void checkPing(final ProxyViewHolder holder, final int position){
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connected = network != null && network.isConnected();
        // The row shows "Checking..." until a result arrives. With pingRequested false, the row
        // text is left as it is.
        if(activity.pingRequested){
            holder.pingText.setText("Checking...");
        }
        if (connected){
            long lastPingTime=System.currentTimeMillis();
            // Each bind starts a new ping of 5 tries with a 10000 ms timeout each.
            // Rebinding a recycled row can start overlapping pings.
            Ping.onAddress(proxies.get(position).getIp()).setTimeOutMillis(10000).setTimes(5).doPing(new Ping.PingListener() {
                @Override
                public void onResult(final PingResult result) {
                    // Callbacks are moved to the main thread before they touch views. onResult
                    // runs for each of the tries, so the row text can update up to five times.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // pingRequested is read again when the result lands, so a result that
                            // arrives after the flag clears changes nothing.
                            if(activity.pingRequested){
                                // A zero ping means the proxy did not answer; its failure count goes up.
                                if (result.getTimeTaken() ==0){
                                    holder.pingText.setText("Disable");
                                    // The new value is the ProxyItem's loaded count plus one, so a
                                    // loaded count of 2 is written as 3. A successful ping writes
                                    // 0.
                                    holder.dbHelper.updateCount(proxies.get(position).getId(),proxies.get(position).getCount()+1);
                                }else{
                                    holder.pingText.setText("Ping: "+result.getTimeTaken());
                                    holder.dbHelper.updateCount(proxies.get(position).getId(),0);
                                }
                            }
                        }
                    });
                }
                // The end of the run changes nothing.
                @Override
                public void onFinished(PingStats pingStats) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onError(Exception exception) {
                    // The error text appears only while pingRequested is set. The failure count is
                    // not touched on this path.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(activity.pingRequested) {
                                holder.pingText.setText("Can't get ping!");
                            }
                        }
                    });
                }
            });

        }else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(activity.pingRequested) {
                        holder.pingText.setText("No internet connection!");
                    }
                }
            });
        }
    }

    /**
     * Shows the interstitial first, then waits 2000 ms on a Handler bound to the calling thread's
     * looper. After that it opens the proxy deep link with the item's ip, port and secret as query
     * values.
     */
    public void connectToProxy(final int position){
        activity.showInterstitial();
        Toast.makeText(activity, "Please wait,Connecting...", Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent=new Intent(Intent.ACTION_VIEW);
                    intent.setData( Uri.parse("tg://proxy?server="+proxies.get(position).getIp()+"&port="+proxies.get(position).getPort()+"&secret="+proxies.get(position).getSecret()));
                    activity.startActivity(intent);
                }
            },2000);
    }
    /**
     * Field initializers run before the constructor body, so each holder opens its own
     * ProxyDatabaseHelper and writable database, and checkPing writes failure counts through that
     * helper. As an inner class it reads the adapter's activity, which the adapter's constructor
     * sets before any holder is created.
     */
    public class ProxyViewHolder extends RecyclerView.ViewHolder {
        ProxyDatabaseHelper dbHelper = new ProxyDatabaseHelper(activity);
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        public ImageButton shareButton,qrButton ;
        public Button countButton;
        public TextView ipText,portText,secretText,pingText;
        public RelativeLayout proxyLayout,adLayout;
        public ImageView bannerView;
        public ProxyPreferences prefs;
        public ProxyViewHolder(View v) {
            super(v);
            ipText = (TextView) v.findViewById(R.id.iptxt);
            portText = (TextView) v.findViewById(R.id.porttxt);
            secretText = (TextView) v.findViewById(R.id.secrettxt);
            countButton = (Button) v.findViewById(R.id.cntbtn);
            pingText= (TextView) v.findViewById(R.id.pingtxt);
            shareButton = (ImageButton)v.findViewById(R.id.sharebtn);
            qrButton = (ImageButton)v.findViewById(R.id.qrbtn);
            proxyLayout = (RelativeLayout)v.findViewById(R.id.rlpost);
            adLayout = (RelativeLayout)v.findViewById(R.id.rlad);
            bannerView = (ImageView)v.findViewById(R.id.banner);
            prefs=new ProxyPreferences(activity.getApplicationContext());
        }
    }

    /**
     * New rows appear only after a notify call such as refresh. getItemCount still caps the count
     * at the list size.
     */
    public void increaseVisibleCount(){
        visibleCount=visibleCount+4;
    }
    /**
     * Rebinds the shown rows, so that each row pings again.
     */
    public void refresh(){
        notifyDataSetChanged();
    }
    public void shareProxy(int position){
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Use this MTProxy: \n" + "https://t.me/proxy?server=" + proxies.get(position).getIp() + "&port=" + proxies.get(position).getPort() + "&secret=" + proxies.get(position).getSecret() + "\n *Download this app for more Proxies:\n" + "https://play.google.com/store/apps/details?id=com.priredor.priredor");
            shareIntent.setType("text/plain");
            activity.startActivity(shareIntent);
    }
    /**
     * Builds the QR on the calling thread, then shows a cancelable dialog without a title. A null
     * bitmap from createQrCode still opens the dialog, with an empty image. Only WriterException
     * is caught here.
     */
    public void  showQrDialog(final int position){
        final String myLink = "https://t.me/proxy?server=" + proxies.get(position).getIp() + "&port=" + proxies.get(position).getPort() + "&secret=" + proxies.get(position).getSecret();
        try{
            qrBitmap = createQrCode(myLink);
            final Dialog qrdialog = new Dialog(activity);
            qrdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            qrdialog.setContentView(R.layout.pd_qrcode);
            qrdialog.setCancelable(true);
            Button btn = (Button) qrdialog.findViewById(R.id.shareqrbtn);
            ImageView img = (ImageView) qrdialog.findViewById(R.id.qrimg);
            img.setImageBitmap(qrBitmap);
            qrdialog.show();
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The file name is fixed, so each share overwrites the previous image in
                        // the external cache directory. PNG is lossless, so the quality value of
                        // 100 has no effect.
                        File file = new File(activity.getExternalCacheDir(), "PrireDorQRCode" + ".png");
                        FileOutputStream fOut = new FileOutputStream(file);
                        qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.flush();
                        fOut.close();
                        // Made readable by all so the receiving app can open the file through the
                        // file URI.
                        file.setReadable(true, false);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                        intent.putExtra(Intent.EXTRA_TEXT, "Scan this QR code or click on bottom link to connect MTProxy: \n" + myLink + "\n *Download this app for more Proxies:\n" + "https://play.google.com/store/apps/details?id=com.priredor.priredor");
                        intent.setType("image/png");
                        activity.startActivity(Intent.createChooser(intent, "Share image via"));
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(activity, "Error!", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }catch (WriterException e){
            e.printStackTrace();
            Toast.makeText(activity, "Error!", Toast.LENGTH_SHORT).show();
        }


    }

}
