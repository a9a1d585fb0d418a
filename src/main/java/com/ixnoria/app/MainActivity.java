/*
 * Hosts a WebView that loads pages under APP_HOST and exposes this activity to page script as App,
 * so pages can show ads, store values and start background lookups. onCreate reads a saved premium
 * flag and an incoming action_url, configures the WebView, picks the start page, preloads ads and
 * checks for an immediate in-app update. Script calls either hop to the UI thread through
 * runOnUiThread for ad and WebView work, or start a new thread for network fetches whose results
 * go into shared preferences. Those stored values become request headers only the next time
 * onCreate builds extraHeaders. onDestroy clears the cache once the stored stamp is at least
 * 864000 units old.
 */
package com.ixnoria.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity {
    /**
     * Every interface method that touches this view does so inside runOnUiThread, because script
     * calls arrive off the UI thread and WebView must be used on the thread that created it.
     */
    WebView webView;
    /**
     * Set only from a launch extra that passes isAppUrl; when non-null it replaces the default
     * start page.
     */
    String action_url;
    /**
     * Reference for isAppUrl and base of the default start URL; the trailing slash lets a path be
     * appended directly.
     */
    public final String APP_HOST = "https://streamhub.example/";

    /**
     * Preference file name given to sharedPrefs for every key it stores, not only the token.
     */
    private static final String PREF_NAME = "FCM_TOKEN";
    static Ads ads = new Ads();
    /**
     * Never reset, so retries are limited for the whole activity life: failures 1 and 2 trigger a
     * reload, and failure 3 and later do not.
     */
    int rewarded_failed_count = 0;
    /**
     * Read once in onCreate; 0 makes onCreate preload the interstitial and rewarded ads, and any
     * other value skips both.
     */
    int last_play_is_premium = 0;
    /**
     * Gates the diagnostic toasts; with false none of them show.
     */
    public boolean debug_mode = false;
    Outros outros = new Outros();
    SharedPrefs sharedPrefs = new SharedPrefs();
    /**
     * Filled once in onCreate, and only when online, then reused by every later loadUrl, so after
     * an offline start later loads send no extra headers.
     */
    Map<String, String> extraHeaders = new HashMap<String, String>();
    private RewardedAd rewardedAd;
    String versionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The empty listener means nothing waits for initialization; ad loads below are issued
        // right away.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Sent both as the appversion header and as the app query parameter of the start URL.
        versionName = "6.7";

        // extrai action_url das extras para salvar em action_url
        Intent intent = getIntent();
        // An action_url that fails isAppUrl is ignored and the default start page loads instead.
        if (intent != null && intent.getExtras() != null) {
            Bundle extras = intent.getExtras();
            if (extras.getString("action_url") != null) {
                // Logs the raw extra before the host check, so rejected URLs are logged too.
                Log.d("NEW_TOKEN", extras.getString("action_url"));
                if (isAppUrl(extras.getString("action_url"))) {
                    action_url = extras.getString("action_url");
                }
            }
        }

        // TV devices are pinned to landscape before any content loads.
        if (outros.isTV(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Must run before the getInstance calls in onResume and onPause, which depend on an
        // existing instance.
        CookieSyncManager.createInstance(this);

        // Must precede every sharedPrefs get or set so they use the FCM_TOKEN file.
        sharedPrefs.setPrefName(PREF_NAME);
        // Premium state from an earlier session decides whether ads are preloaded below.
        last_play_is_premium = sharedPrefs.getInt(this, "last_play_is_premium");
        if (debug_mode) {
            Toast.makeText(getBaseContext(), "last_play_is_premium = " + last_play_is_premium, Toast.LENGTH_SHORT).show();
        }

        if (last_play_is_premium == 0) {
            // Failures are swallowed so an ad problem never stops the activity from starting.
            try {
                ads.loadInterstitial(this);
            } catch (Exception e) {
            }
        }

        webView = findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // JELLY BEAN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccess(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Every page comes from the network; nothing is served from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Publishes every @JavascriptInterface method of this activity to page script as
        // window.App.
        webView.addJavascriptInterface(this, "App");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hardware layer on KitKat and newer, software layer below it.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Headers are built only when online; offline, the bundled error page loads with the
        // still-empty map.
        if (outros.isOnline(this)) {
            extraHeaders.put("appversion", versionName);
            extraHeaders.put("androidid", outros.getAndroidID(this));
            extraHeaders.put("macaddr", Outros.getMacAddr());
            // These values were written earlier, the RAY_* ones by getRayCF, so they reflect a
            // previous session rather than the current one.
            extraHeaders.put("fcmtoken", sharedPrefs.getValue(this, "FCM_TOKEN"));
            extraHeaders.put("RAYAPP", sharedPrefs.getValue(this, "RAY_APP"));
            extraHeaders.put("RAYSERVER", sharedPrefs.getValue(this, "RAY_SERVER"));
            extraHeaders.put("RAY-VIDEODELIVERY", sharedPrefs.getValue(this, "RAY_VIDEODELIVERY"));
            extraHeaders.put("RAY-SPEEDCF", sharedPrefs.getValue(this, "RAY_SPEEDCF"));
            extraHeaders.put("AD-PUBID", Ads.ca_app_pub);
            extraHeaders.put("AD-BANID", Ads.banner_id);
            extraHeaders.put("AD-INTID", Ads.int_id);
            extraHeaders.put("AD-REWID", Ads.rew_id);

            // May be null when the installer is not recorded, and is then sent as-is.
            String installer = getPackageManager().getInstallerPackageName(this.getPackageName());
            extraHeaders.put("INST", installer);

            // A validated deep link wins over the default page.
            if (action_url != null) {
                webView.loadUrl(action_url, extraHeaders);
            } else {
                // With versionName 6.7 this loads APP_HOST +
                // "app/menu-principal?startApp=true&app=6.7".
                webView.loadUrl(APP_HOST + "app/menu-principal?startApp=true&app=" + versionName, extraHeaders);
            }
        } else {
            Toast.makeText(this, "Sem conexão com a internet.", Toast.LENGTH_SHORT).show();
            webView.loadUrl("file:///android_asset/error.html", extraHeaders);
        }

        webView.setWebViewClient(new MyWebViewClient(this));

        // disable long click (save image, etc)
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no context menu.
                return true;
            }
        });

        // prepara rewarded video ad
        if (last_play_is_premium == 0) {
            this.loadRewardedVideoAd();
        }

        // CheckUpdateManager
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        // Only a success listener is attached, so a failed update check passes silently.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE // Atualização disponível
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) { // Imediata sim
                Log.d("update", "UPDATE AVAILABLE");
                try {
                    // Request code 123 tags the immediate update flow; no result handling for it
                    // appears in this class.
                    appUpdateManager.startUpdateFlowForResult(
                            appUpdateInfo,
                            AppUpdateType.IMMEDIATE, // Imediata
                            MainActivity.this,
                            123
                    );
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("update", "NO UPDATE");
            }
        });
        // END CheckUpdateManager
    }

    // FCM - captura intent quando app está aberto
    @Override
    public void onNewIntent(Intent intent) {
        // Runs when the activity already exists; the URL loads in the current WebView with the
        // headers built at creation.
        Bundle extras = intent.getExtras();
        if(extras != null) {
            if (extras.containsKey("action_url") && isAppUrl(extras.getString("action_url"))) {
                String url = extras.getString("action_url");
                if (outros.isOnline(this)) {
                    webView.loadUrl(url, extraHeaders);
                } else {
                    Toast.makeText(this, "Sem conexão com a internet.", Toast.LENGTH_SHORT).show();
                    // Offline here closes the activity instead of showing the error page as
                    // onCreate does.
                    finish();
                }
            }
        }
    }

    private boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        Uri base = Uri.parse(APP_HOST);
        return base.getScheme().equalsIgnoreCase(uri.getScheme())
                && base.getHost().equalsIgnoreCase(uri.getHost())
                && base.getPort() == uri.getPort();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cookie syncing runs only while the activity is in the foreground.
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onPause() {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With no stored stamp (below 1), it is seeded with now, so the difference is 0 and
        // nothing is deleted. With stored 1000 and now 865000, the difference is 864000, which
        // meets the threshold, so the cache is cleared and the stamp reset.
        int last_cache_delete = sharedPrefs.getInt(getBaseContext(), "last_cache_delete");
        int currentTimestamp = outros.getTimestampInt();
        if (last_cache_delete < 1) {
            sharedPrefs.setInt(getBaseContext(), "last_cache_delete", currentTimestamp);
            last_cache_delete = currentTimestamp;
        }
        int diffLastCacheDelete = (currentTimestamp - last_cache_delete);
        if (diffLastCacheDelete >= 864000) { // 864000, 10 dias, 1 dia 86400
            Outros.deleteCache(this);
            sharedPrefs.setInt(getBaseContext(), "last_cache_delete", currentTimestamp);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) { super.attachBaseContext(newBase); }

    // funcao de alerta exemplo (deve ser public)
    @JavascriptInterface
    public void alert(String mensagem) {
        Toast.makeText(getBaseContext(), mensagem, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void getHosts(String URL_SERVER) {
        if (debug_mode) {
            Toast.makeText(getBaseContext(), "getHosts() " + URL_SERVER, Toast.LENGTH_SHORT).show();
        }
        try {
            if (outros.isOnline(this)) {
                new Thread(new Runnable() {
                    public void run() {
                        // An empty URL skips the fetch; a failed fetch keeps the previously stored
                        // HOSTS value.
                        if (URL_SERVER.length() > 0) {
                            try {
                                String response = outros.abrirConexao(URL_SERVER);
                                sharedPrefs.setValue(getBaseContext(), "HOSTS", response);
                            } catch (Exception e) {
                            }
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getRayCF(String URL_APP, String URL_SERVER) {
        // Delegates to the three-argument form with extra set to null.
        getRayCF(URL_APP, URL_SERVER, null);
    }

    @JavascriptInterface
    public void getRayCF(String URL_APP, String URL_SERVER, String extra) {
        try {
            if (outros.isOnline(this)) {
                new Thread(new Runnable() {
                    public void run() {
                        String raycf_app = "";
                        String ray_cf = "";
                        if (URL_APP.length() > 0) {
                            try {
                                // Keeps the text between the first "colo=" and the next "http=";
                                // for "...colo=GRU\nhttp=http/2" it stores "GRU\n" with the
                                // newline. With no "colo=", index 1 throws, the catch swallows it
                                // and the old value stays.
                                raycf_app = outros.abrirConexao(URL_APP).split("colo=")[1].split("http=")[0];
                                sharedPrefs.setValue(getBaseContext(), "RAY_APP", raycf_app);
                                Log.d("NEW_TOKEN", "RAY_APP: " + raycf_app);
                            } catch (Exception e) {
                            }
                        }
                        if (URL_SERVER.length() > 0) {
                            try {
                                ray_cf = outros.abrirConexao(URL_SERVER).split("colo=")[1].split("http=")[0];
                                sharedPrefs.setValue(getBaseContext(), "RAY_SERVER", ray_cf);
                                Log.d("NEW_TOKEN", "RAY_SERVER: " + ray_cf);
                            } catch (Exception e) {
                            }
                        }
                        try {
                            // The two fixed trace lookups run whatever the arguments were; each
                            // has its own try, so one failure does not stop the others.
                            ray_cf = outros.abrirConexao("https://videodelivery.net/cdn-cgi/trace").split("colo=")[1].split("http=")[0];
                            sharedPrefs.setValue(getBaseContext(), "RAY_VIDEODELIVERY", ray_cf);
                        } catch (Exception e) {
                        }
                        try {
                            ray_cf = outros.abrirConexao("https://speed.cloudflare.com/cdn-cgi/trace").split("colo=")[1].split("http=")[0];
                            sharedPrefs.setValue(getBaseContext(), "RAY_SPEEDCF", ray_cf);
                        } catch (Exception e) {
                        }
                    }
                }).start();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    @JavascriptInterface
    public void exibeAnuncio() {
        // The Thread object is only used as a Runnable and never started; run executes on the UI
        // thread.
        this.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                // Shows nothing unless an interstitial has finished loading.
                if (Ads.interstitialLoaded) {
                    try {
                        ads.displayInterstitial(getBaseContext());
                    } catch (Exception e) {

                    }
                }
            }
        }));
    }

    @JavascriptInterface
    public void removeAnuncio() {
        this.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                ads.destroyBanner(getBaseContext());
                // Static field, so the change applies to every MyWebViewClient instance.
                MyWebViewClient.is_gratis = false;
            }
        }));
    }

    @JavascriptInterface
    public void exibeAnuncioRewardPremio(String url) {
        // URLs outside APP_HOST are dropped before any ad work.
        if (!isAppUrl(url)) {
            return;
        }
        this.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no loaded ad nothing happens at all; in this variant the URL loads only
                    // after a reward is earned.
                    if (rewardedAd != null && rewardedAd.isLoaded()) {
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                if (debug_mode) {
                                    Toast.makeText(getBaseContext(), "Ad opened.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                if (debug_mode) {
                                    Toast.makeText(getBaseContext(), "Ad closed.", Toast.LENGTH_SHORT).show();
                                }
                                // Starts loading the next ad; loadRewardedVideoAd replaces
                                // rewardedAd only when it is null or not loaded.
                                loadRewardedVideoAd();
                            }

                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem reward) {
                                if (debug_mode) {
                                    Toast.makeText(getBaseContext(), "User earned reward.", Toast.LENGTH_SHORT).show();
                                }
                                // Navigation happens only here, so closing the ad early leaves the
                                // page unchanged.
                                webView.loadUrl(url, extraHeaders);
                            }

                            @Override
                            public void onRewardedAdFailedToShow(AdError adError) {
                                if (debug_mode) {
                                    Toast.makeText(getBaseContext(), "Ad failed to display.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        };
                        rewardedAd.show(MainActivity.this, adCallback);
                    }
                } catch (Exception e) {
                    if (debug_mode) {
                        Toast.makeText(getBaseContext(), "Exception exibeAnuncioRewardPremio", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }));
    }

    @JavascriptInterface
    public void exibeAnuncioReward(String url) {
        if (!isAppUrl(url)) {
            return;
        }
        this.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no ready ad the URL loads at once, so the user is never blocked.
                    if (rewardedAd == null || !rewardedAd.isLoaded()) {
                        webView.loadUrl(url, extraHeaders);
                    } else {
                        RewardedAdCallback adCallback = new RewardedAdCallback() {
                            @Override
                            public void onRewardedAdOpened() {
                                if (debug_mode) {
                                    Toast.makeText(getBaseContext(), "Ad opened.", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onRewardedAdClosed() {
                                if (debug_mode) {
                                    Toast.makeText(getBaseContext(), "Ad closed.", Toast.LENGTH_SHORT).show();
                                }
                                loadRewardedVideoAd();
                            }

                            @Override
                            public void onUserEarnedReward(@NonNull RewardItem reward) {
                                if (debug_mode) {
                                    Toast.makeText(getBaseContext(), "User earned reward.", Toast.LENGTH_SHORT).show();
                                }
                                webView.loadUrl(url, extraHeaders);
                            }

                            @Override
                            public void onRewardedAdFailedToShow(AdError adError) {
                                if (debug_mode) {
                                    Toast.makeText(getBaseContext(), "Ad failed to display.", Toast.LENGTH_SHORT).show();
                                }
                                // A failed show still navigates, unlike the premium variant.
                                webView.loadUrl(url, extraHeaders);
                            }
                        };
                        rewardedAd.show(MainActivity.this, adCallback);
                    }
                } catch (Exception e) {
                    if (debug_mode) {
                        Toast.makeText(getBaseContext(), "Exception exibeAnuncioReward", Toast.LENGTH_SHORT).show();
                    }
                    // Any exception also falls back to loading the URL.
                    webView.loadUrl(url, extraHeaders);
                }
            }
        }));
    }

    @JavascriptInterface
    public void setOrigin(String origin) {
        // Stores the raw script value under ORIGIN without any check.
        sharedPrefs.setValue(getBaseContext(), "ORIGIN", origin);
    }

    @JavascriptInterface
    public void setReferer(String referer) {
        sharedPrefs.setValue(getBaseContext(), "REFERER", referer);
    }

    @JavascriptInterface
    public void setUserAgent(String userAgent) {
        sharedPrefs.setValue(getBaseContext(), "USERAGENT", userAgent);
    }

    @JavascriptInterface
    public void setPlano(String plano) {
        sharedPrefs.setValue(getBaseContext(), "PLANO", plano);
    }

    @JavascriptInterface
    public void setDrmLicenseUri(String drmUrl) {
        sharedPrefs.setValue(getBaseContext(), "DRMURL", drmUrl);
    }

    private void loadRewardedVideoAd() {
        // Skips the request when a loaded ad is already waiting, so it is not thrown away.
        if (rewardedAd == null || !rewardedAd.isLoaded()) {
            // This toast ignores debug_mode and shows whenever the rewarded unit id equals this
            // fixed id.
            if (Ads.rew_id.equals("ca-app-pub-3940256099942544/5224354917")) {
                Toast.makeText(MainActivity.this, "caAppPubID TEST ID MODE (new)", Toast.LENGTH_SHORT).show();
            }
            // A fresh instance replaces the field before loading.
            rewardedAd = new RewardedAd(this, Ads.rew_id);
            RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                // Called when an ad is successfully loaded.
                @Override
                public void onRewardedAdLoaded() {
                    if (debug_mode) {
                        Toast.makeText(getBaseContext(), "Ad successfully loaded.", Toast.LENGTH_SHORT).show();
                    }
                }
                // Called when an ad request failed; retries up to two times.
                @Override
                public void onRewardedAdFailedToLoad(LoadAdError adError) {
                    rewarded_failed_count++;
                    if (rewarded_failed_count <= 2)
                        loadRewardedVideoAd();
                }
            };
            // Loading is asynchronous; the callbacks above run later.
            rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        }
    }

    @JavascriptInterface
    public void atualizarApp() {
        // Opens a fixed document link, trying the package set below first and then any app that
        // can view it.
        String url = "https://drive.google.com/file/d/FILE_ID_PLACEHOLDER/view?usp=sharing";
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK starts the viewer in its own task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setPackage("com.google.android.apps.docs");
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Clearing the package lets the system pick any handler when the preferred app is
            // absent.
            i.setPackage(null);
            startActivity(i);
        }
    }

}
