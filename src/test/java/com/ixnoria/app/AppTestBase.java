/*
 * Base for the Robolectric tests: each test starts MainActivity through start and reads the
 * FCM_TOKEN preferences the app writes. Shadows fake installed apps and lost connectivity. Before
 * each test, static state that would leak between tests is reset. HEADERS lists every header name
 * the app sends with its page loads.
 */
package com.ixnoria.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: a started app, its preferences, installed apps, going offline, and the app's static state reset. */
abstract class AppTestBase {
    static final String[] HEADERS = {"appversion", "androidid", "macaddr", "fcmtoken", "RAYAPP", "RAYSERVER",
            "RAY-VIDEODELIVERY", "RAY-SPEEDCF", "AD-PUBID", "AD-BANID", "AD-INTID", "AD-REWID", "INST"};
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetStatics() {
        // The banner lives in a static field of Ads, so one left by an earlier test is detached
        // and destroyed; noFill is cleared so ad loads succeed again.
        new Ads().destroyBanner(app);
        Ads.interstitialLoaded = false;
        AdRequest.noFill = false;
        MyWebViewClient.is_gratis = false;
    }

    ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Runs the tasks posted during setup before the test asserts.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    MainActivity start() {
        // A null intent starts the activity with no extras, hence no action_url.
        return start(null).get();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("FCM_TOKEN", Context.MODE_PRIVATE);
    }

    /** Installs an app whose activity answers the filter (with the default category). */
    void install(String packageName, IntentFilter filter) {
        ComponentName activity = new ComponentName(packageName, packageName + ".Main");
        // Implicit startActivity intents match only filters that carry the default category.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        return filter;
    }

    void goOffline() {
        // A null active network makes Outros.isOnline report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
