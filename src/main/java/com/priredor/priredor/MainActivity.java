/*
 * Main screen that lists proxy entries stored in a local SQLite table and keeps a coin balance
 * that pays for list actions and is topped up by watching ads. onCreate creates the coin store,
 * starts the ad loads, wires the views and opens the database. On first run it also seeds the
 * table from a bundled comma-separated raw resource. It then removes rows with a high count and
 * reads the remaining rows into the adapter. Pinging costs 1 coin and showing more rows costs 2;
 * with too few coins both buttons try the rewarded video and the first interstitial instead, and
 * every balance change is followed by updateCoinBadge.
 */
package com.priredor.priredor;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nex3z.notificationbadge.NotificationBadge;
import com.priredor.priredor.System.FirstLaunchChecker;
import com.priredor.priredor.System.ProxyAdapter;
import com.priredor.priredor.System.ProxyDatabaseHelper;
import com.priredor.priredor.System.ProxyItem;
import com.priredor.priredor.System.ProxyPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    final Handler mainHandler = new Handler();
    /**
     * Set to true by the ping button just before the adapter is refreshed; nothing in this class
     * sets it back to false.
     */
    public boolean pingRequested = false;
    /**
     * Coins taken per load-more press and per ping press; a press is refused when the balance is
     * below the cost, so a balance of 1 allows a ping but not load more.
     */
    public int loadMoreCost = 2;
    public int pingCost = 1;
    public RecyclerView recyclerView;
    public ProxyAdapter proxyAdapter;
    public LinearLayoutManager layoutManager;
    public ShowcaseView showcaseView;
    public ImageView iconView;
    public TextView pingButton;
    public int screenWidth;
    public int screenHeight;
    public Display display;
    public SQLiteDatabase database;
    public ProxyDatabaseHelper dbHelper;
    /**
     * Holds the query result only during loadProxies, which closes it after copying the rows into
     * proxyList.
     */
    public Cursor cursor;
    public ProxyPreferences coinStore;
    /**
     * Built fresh by each loadProxies call and handed to the adapter, so the adapter and this
     * activity work on the same list object.
     */
    public ArrayList<ProxyItem> proxyList;
    public Button loadMoreButton;
    public AdView bannerAd;
    public NotificationBadge coinBadge;
    public FirstLaunchChecker firstLaunchChecker;
    public Boolean isFirstLaunch;

    /**
     * Created by delayed tasks in initAds, so they stay null for the first seconds after onCreate;
     * code that uses them has to check for null.
     */
    private InterstitialAd firstInterstitialAd;
    private InterstitialAd secondInterstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Called after setup in initAds and again after each close or reward, so a new video is
     * requested for the next showing.
     */
    private void loadRewardedAd() {
        rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdClosed() {
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Toast.makeText(this, "You got 10Coins", Toast.LENGTH_SHORT).show();
        // Adds 10 only when the balance is 10 or less: 4 becomes 14 and 10 becomes 20, while 11
        // stays 11, so this path never lifts the balance above 20.
        if (coinStore.getPoint() <= 10) {
            coinStore.savePoint(coinStore.getPoint() + 10);
        }
        updateCoinBadge();
        loadRewardedAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    }

    /**
     * Points a material-style tutorial at the coin icon and moves its button to the bottom-left
     * corner with equal margins; pressing it hides the tutorial and opens the wait dialog.
     */
    public void showShowcase() {
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // Converts 12 dp to pixels: at density 2.0 this is 24 px, at density 1.5 it is 18 px.
        int margin = (int) (getResources().getDisplayMetrics().density * 12);
        lps.setMargins(margin, margin, margin, margin);

        ViewTarget target = new ViewTarget(R.id.icon, this);

        showcaseView = new ShowcaseView.Builder(this)
                .withMaterialShowcase()
                .setTarget(target)
                .setContentTitle("Coin")
                .setContentText("Click here for earn coins")
                .setStyle(R.style.CustomShowcaseTheme2)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showcaseView.hide();
                        showWaitDialog();
                    }
                })
                .build();
        showcaseView.setButtonPosition(lps);
    }

    /**
     * Shows a dialog with a countdown of 210000 ms, that is 3 min 30 s; if it runs out the
     * activity closes, while skip or the back key dismisses the dialog and stops the timer.
     */
    public void showWaitDialog() {
        final Dialog dialog_wait = new Dialog(this);
        dialog_wait.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_wait.setContentView(R.layout.pd_wait);
        dialog_wait.setCancelable(true);

        final Button skipButton = (Button) dialog_wait.findViewById(R.id.skipbtn);
        final Button rateButton = (Button) dialog_wait.findViewById(R.id.ratebtn);
        final TextView timertxt = (TextView) dialog_wait.findViewById(R.id.timertxt);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_wait.dismiss();

            }
        });
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                // Opens the store listing through the market scheme first; if no app handles that
                // intent, the same package id is opened as a web page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });
        final CountDownTimer countDownTimer = new CountDownTimer(210000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows minutes and seconds without zero padding: at 125000 ms left, 125000 /
                // 60000 = 2 and (125000 % 60000) / 1000 = 5, giving "2:5".
                timertxt.setText(String.valueOf((millisUntilFinished / 60000) % 60) + ":" +
                        String.valueOf((millisUntilFinished % 60000) / 1000));

            }

            @Override
            public void onFinish() {
                Toast.makeText(MainActivity.this, "Done! open app again", Toast.LENGTH_SHORT).show();
                // Ends the whole activity, not just the dialog, so the user has to start the app
                // again.
                MainActivity.this.finish();

            }
        };
        countDownTimer.start();
        // Skipping or cancelling the dialog stops the countdown, so the app is not closed later.
        dialog_wait.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                countDownTimer.cancel();
            }
        });

        dialog_wait.show();

    }

    public void initAds() {
        bannerAd = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        // The three ad loads are staggered at 1 s, 2 s and 3 s after startup; until they run, the
        // interstitial and rewarded fields are null, and showRewardedAd and showInterstitial show
        // nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                firstInterstitialAd = new InterstitialAd(MainActivity.this);
                firstInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_1");
                firstInterstitialAd.loadAd(new AdRequest.Builder().build());
                // On close the same ad is loaded again for its next showing, and 2 coins are added
                // only when the balance is 10 or less, so 9 becomes 11 but 11 stays 11.
                firstInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        firstInterstitialAd.loadAd(new AdRequest.Builder().build());
                        if (coinStore.getPoint() <= 10) {
                            coinStore.savePoint(coinStore.getPoint() + 2);
                        }
                        updateCoinBadge();
                    }
                });
            }
        }, 1000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                secondInterstitialAd = new InterstitialAd(MainActivity.this);
                secondInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID_2");
                secondInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Same close handling as the first interstitial: reload, then add 2 coins while
                // the balance is 10 or less.
                secondInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        secondInterstitialAd.loadAd(new AdRequest.Builder().build());
                        if (coinStore.getPoint() <= 10) {
                            coinStore.savePoint(coinStore.getPoint() + 2);
                        }
                        updateCoinBadge();
                    }
                });
            }
        }, 3000);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // The activity registers itself as the listener, which routes onRewarded and
                // onRewardedVideoAdClosed back into this class.
                rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(MainActivity.this);
                rewardedVideoAd.setRewardedVideoAdListener(MainActivity.this);
                loadRewardedAd();
            }
        }, 2000);
    }

    /**
     * Wires the views, opens the database and reads the screen size. It reads coinStore through
     * updateCoinBadge, so coinStore must already be set. It must run before seedProxies and
     * loadProxies, which use database, recyclerView and loadMoreButton.
     */
    public void initViews() {
        firstLaunchChecker = new FirstLaunchChecker(this);
        isFirstLaunch = firstLaunchChecker.check();
        display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;


        recyclerView = (RecyclerView) findViewById(R.id.rv);
        // A grid with one span lays the items out as a single column.
        layoutManager = new GridLayoutManager(getApplicationContext(), 1);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        loadMoreButton = (Button) findViewById(R.id.loadmore);
        dbHelper = new ProxyDatabaseHelper(this);
        // The writable handle is kept for the life of the activity and shared by seedProxies,
        // deleteBadProxies and loadProxies.
        database = dbHelper.getWritableDatabase();

        coinBadge = (NotificationBadge) findViewById(R.id.coins);
        iconView = (ImageView) findViewById(R.id.icon);
        updateCoinBadge();

        // Tapping the coin icon asks for a rewarded video; before the delayed setup in initAds it
        // does nothing.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRewardedAd();
            }
        });

        pingButton = (TextView) findViewById(R.id.pingbtn);
        pingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set and the list refreshed before the coin is taken; a balance of 1
                // becomes 0 and the badge switches to its zero style.
                if (coinStore.getPoint() >= pingCost) {
                    pingRequested = true;
                    proxyAdapter.refresh();
                    coinStore.savePoint(coinStore.getPoint() - pingCost);
                    MainActivity.this.updateCoinBadge();
                } else {
                    // With too few coins both ad kinds are tried; either may show nothing if it is
                    // not set up or not loaded yet.
                    Toast.makeText(MainActivity.this, "No Coin! See this video and reward 10coins", Toast.LENGTH_SHORT).show();
                    showRewardedAd();
                    showInterstitial();
                }
            }
        });
    }

    /**
     * Zero is written as text and any other balance through setNumber, each with its own
     * background drawable. Below Lollipop the background is left as it was, since
     * Context.getDrawable(int) exists only from API 21.
     */
    public void updateCoinBadge() {
        if (coinStore.getPoint() == 0) {
            coinBadge.setText("0");
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            coinBadge.setBadgeBackgroundDrawable(getDrawable(R.drawable.styleone));
            return;
        } else {
            coinBadge.setNumber(coinStore.getPoint());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }
            coinBadge.setBadgeBackgroundDrawable(getDrawable(R.drawable.styletwo));
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());

        // Created before initViews because updateCoinBadge there reads the balance.
        coinStore = new ProxyPreferences(getApplicationContext());
        // The intro flag separates first runs, which also seed the table and show the tutorial.
        if (coinStore.isIntroSeen()) {
            initAds();
            initViews();
            deleteBadProxies();
            loadProxies();
        } else {
            // First run: fill the database from the bundled list and show the coin tutorial
            initAds();
            initViews();
            seedProxies();
            // Runs before loadProxies so the removed rows never reach the list.
            deleteBadProxies();
            loadProxies();
            // The flag is written only after seeding and loading have finished, so a run that
            // stops before this line seeds again on the next start.
            coinStore.setIntroSeen(true);
            showShowcase();
        }
        // Registers for push messages sent to this topic; it runs on every start, not only the
        // first.
        subscribeToTopic();
    }

    /**
     * Copies every row of ProxyTable into a new list and adapter, then wires the load-more button;
     * each call replaces the adapter, the list and the click listener.
     */
    public void loadProxies() {
        cursor = database.rawQuery("SELECT * FROM ProxyTable", null);
        proxyList = new ArrayList<ProxyItem>();
        proxyAdapter = new ProxyAdapter(proxyList, this);

        // Newest rows first
        if (cursor.moveToLast()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String ip = cursor.getString(cursor.getColumnIndex("ip"));
                String port = cursor.getString(cursor.getColumnIndex("port"));
                String secret = cursor.getString(cursor.getColumnIndex("secret"));
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                int ping = cursor.getInt(cursor.getColumnIndex("ping"));
                ProxyItem pr = new ProxyItem(id, ip, port, secret, count, ping);
                proxyList.add(pr);
            } while (cursor.moveToPrevious());
        }
        recyclerView.setAdapter(proxyAdapter);
        cursor.close();

        // Hides the button once the adapter already shows all rows plus bannerRows(); with 8 rows
        // and bannerRows() of 1, it goes when getItemCount() is 9 or more.
        if (proxyAdapter.getItemCount() >= proxyList.size() + proxyAdapter.bannerRows()) {
            loadMoreButton.setVisibility(View.GONE);
        }

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (coinStore.getPoint() >= loadMoreCost) {

                    proxyAdapter.increaseVisibleCount();

                    // The adapter is set again after increaseVisibleCount so the RecyclerView
                    // rebinds with the larger count.
                    recyclerView.setAdapter(proxyAdapter);
                    if (proxyAdapter.getItemCount() >= proxyList.size() + proxyAdapter.bannerRows()) {
                        loadMoreButton.setVisibility(View.GONE);
                    }
                    // Coins are taken after the rows are shown, so a balance of 5 becomes 3.
                    coinStore.savePoint(coinStore.getPoint() - loadMoreCost);
                    MainActivity.this.updateCoinBadge();
                } else {
                    Toast.makeText(MainActivity.this, "No Coin! See this ad and reward 10 coins", Toast.LENGTH_SHORT).show();
                    showRewardedAd();
                    showInterstitial();
                }

            }
        });
        Log.d("listsize::", String.valueOf(proxyList.size()));
    }

    public void subscribeToTopic() {
        FirebaseMessaging.getInstance().subscribeToTopic("AllUsers");
    }

    /**
     * Reads one proxy per line as comma-separated ip, port and secret and inserts each as a row;
     * only those three columns are given, so the others get whatever the table defines. Fields
     * past the third are ignored. A line with fewer than three fields throws out of the loop, and
     * endTransaction then discards every row inserted so far.
     */
    public void seedProxies() {
        InputStream is = getResources().openRawResource(R.raw.proxy);
        String line = "";
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
        try {
            String insertQuery = "INSERT INTO ProxyTable ("
                    + "ip,port,secret"
                    + ") VALUES";
            // All inserts share one transaction; if reading fails, it ends without being marked
            // successful, so nothing is kept.
            database.beginTransaction();
            while ((line = reader.readLine()) != null) {
                StringBuilder sb = new StringBuilder(insertQuery);
                String[] tokens = line.split(",");
                // A line a,b,c becomes INSERT INTO ProxyTable (ip,port,secret)
                // VALUES('a','b','c');
                sb.append("(" + "'" + tokens[0] + "','");
                sb.append(tokens[1] + "','");
                sb.append(tokens[2] + "'");
                sb.append(")" + ";");
                Log.d("LINE IS: ", sb.toString());
                database.execSQL(sb.toString());
            }
            database.setTransactionSuccessful();
            reader.close();
        } catch (IOException e1) {
            Log.wtf("THIS", "ERR READ DATA" + line, e1);
            e1.printStackTrace();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Removes rows whose count is 5 or more, so a row with count 4 stays and one with count 5
     * goes.
     */
    public void deleteBadProxies() {
        database.execSQL("DELETE FROM ProxyTable WHERE count > 4");
    }

    public void showRewardedAd() {
        if (rewardedVideoAd != null) {
            rewardedVideoAd.show();
        }
    }

    public void showInterstitial() {
        // Shows only if the first interstitial is set up and has finished loading; otherwise the
        // call does nothing visible.
        if (firstInterstitialAd != null && firstInterstitialAd.isLoaded()) {
            firstInterstitialAd.show();
        }
    }
}
