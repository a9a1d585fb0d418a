/*
 * Checks MainActivity's start and the methods its page calls through Robolectric shadows: the URL
 * and headers the WebView loaded, toasts, orientation, ad preloading and retries, and the in-app
 * update flow. It also covers back navigation, cache clean-up and link handling. AdRequest.noFill
 * steers whether ads load, and results are read through interstitialLoaded and the private
 * rewardedAd field. LocalServer backs the real network calls.
 */
package com.ixnoria.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    /**
     * The app=6.7 in the query matches the appversion header checked below.
     */
    static final String MENU = "https://streamhub.example/app/menu-principal?startApp=true&app=6.7";

    @Test
    public void startLoadsTheMenuWithTheHeaders() {
        // Set before start because the preference is read into the RAY-VIDEODELIVERY header of the
        // first load.
        prefs().edit().putString("RAY_VIDEODELIVERY", "GRU").commit();
        MainActivity activity = start();
        Map<String, String> headers = shadowOf(activity.webView).getLastAdditionalHttpHeaders();
        assertEquals(MENU, shadowOf(activity.webView).getLastLoadedUrl());
        // The header names must equal HEADERS exactly, none missing and none extra.
        assertEquals(new HashSet<>(asList(HEADERS)), headers.keySet());
        assertEquals("6.7", headers.get("appversion"));
        assertEquals("GRU", headers.get("RAY-VIDEODELIVERY"));
        assertEquals(Ads.rew_id, headers.get("AD-REWID"));
    }

    @Test
    public void startLoadsAnActionUrlOnlyOnTheAppsHost() {
        String own = "https://streamhub.example/app/aviso";
        // An action_url on the app's own host replaces the menu; one on another host falls back to
        // MENU.
        MainActivity activity = start(new Intent().putExtra("action_url", own)).get();
        assertEquals(own, shadowOf(activity.webView).getLastLoadedUrl());
        activity = start(new Intent().putExtra("action_url", "https://other.example/app/aviso")).get();
        assertEquals(MENU, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void startOfflineShowsTheErrorPage() {
        // Offline at start gives a toast and the bundled error page instead of the menu.
        goOffline();
        MainActivity activity = start();
        assertTrue(ShadowToast.showedToast("Sem conexão com a internet."));
        assertEquals("file:///android_asset/error.html", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void startIsPortraitFreeOnAPhone() {
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, start().getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "television")
    public void startOnATvTurnsLandscape() {
        // The television qualifier makes the configuration report a TV, and the activity then
        // requests landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, start().getRequestedOrientation());
    }

    @Test
    public void startPreloadsBothAdsUnlessTheLastPlayWasPremium() {
        // A normal start preloads both the rewarded ad and the interstitial.
        assertTrue(rewardedAd(start()).isLoaded());
        assertTrue(Ads.interstitialLoaded);

        Ads.interstitialLoaded = false;
        // last_play_is_premium of 1, which VideoActivity stores for ads=nao, stops both ad
        // requests.
        prefs().edit().putInt("last_play_is_premium", 1).commit();
        assertNull(rewardedAd(start()));
        assertFalse(Ads.interstitialLoaded);
    }

    @Test
    public void aRewardedLoadThatFailsIsRetriedTwice() {
        // With noFill every load fails; a count of 3 means the first attempt plus two retries,
        // after which the rewarded ad stays unloaded.
        AdRequest.noFill = true;
        MainActivity activity = start();
        assertEquals(3, activity.rewarded_failed_count);
        assertFalse(rewardedAd(activity).isLoaded());
    }

    /**
     * Replaces the factory so MainActivity gets whichever FakeAppUpdateManager the test put in
     * fake.
     */
    @Implements(AppUpdateManagerFactory.class)
    public static class ShadowAppUpdateManagerFactory {
        static FakeAppUpdateManager fake;

        @Implementation
        protected static AppUpdateManager create(android.content.Context context) {
            return fake;
        }
    }

    @Test
    @Config(shadows = ShadowAppUpdateManagerFactory.class, instrumentedPackages = "com.google.android.play.core.appupdate")
    public void anAvailableUpdateStartsTheImmediateFlow() {
        ShadowAppUpdateManagerFactory.fake = new FakeAppUpdateManager(app);
        // An available update with version code 68 must open the immediate flow; a fresh fake with
        // no update keeps it closed and logs NO UPDATE under the tag update.
        ShadowAppUpdateManagerFactory.fake.setUpdateAvailable(68);
        start();
        assertTrue(ShadowAppUpdateManagerFactory.fake.isImmediateFlowVisible());

        ShadowAppUpdateManagerFactory.fake = new FakeAppUpdateManager(app);
        start();
        assertFalse(ShadowAppUpdateManagerFactory.fake.isImmediateFlowVisible());
        assertTrue(ShadowLog.getLogsForTag("update").stream().anyMatch(log -> log.msg.equals("NO UPDATE")));
    }

    @Test
    public void backGoesBackInTheWebViewOrClosesTheApp() {
        MainActivity activity = start();
        // canGoBack decides: true goes back one page and keeps the activity, false finishes it.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCacheIsDeletedTenDaysAfterTheLastCleanUp() throws Exception {
        File page = new File(app.getCacheDir(), "page/index.html");
        page.getParentFile().mkdirs();
        page.createNewFile();
        // Times are in seconds; a first start with no last_cache_delete only stores the current
        // time and deletes nothing.
        int now = new Outros().getTimestampInt();
        start(null).destroy();
        assertTrue(page.exists());
        assertTrue(now - prefs().getInt("last_cache_delete", 0) <= 1);

        // 863990 s is 10 s short of ten days (10 × 86400 = 864000 s), so the file stays.
        prefs().edit().putInt("last_cache_delete", now - 863990).commit();
        start(null).destroy();
        assertTrue(page.exists());

        // Exactly ten days is enough: the cache contents, subdirectory included, are removed and
        // the time is stored again.
        prefs().edit().putInt("last_cache_delete", now - 864000).commit();
        start(null).destroy();
        assertFalse(page.getParentFile().exists());
        assertTrue(now - prefs().getInt("last_cache_delete", 0) <= 1);
    }

    @Test
    public void alertToastsTheText() {
        start().alert("Bem-vindo");
        assertEquals("Bem-vindo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void getHostsStoresTheBody() throws Exception {
        try (LocalServer server = new LocalServer(Collections.singletonMap("/hosts", "a.example;b.example"))) {
            // The fetch completes asynchronously, so the test polls the HOSTS preference instead
            // of reading it at once.
            start().getHosts(server.url("/hosts"));
            LocalServer.waitFor(() -> prefs().getString("HOSTS", "").equals("a.example;b.example"));
        }
    }

    @Test
    public void aFailedFetchThrows() throws Exception {
        try (LocalServer server = new LocalServer(Collections.emptyMap())) {
            // A 404 makes abrirConexao throw instead of returning an empty body.
            assertThrows(java.io.IOException.class, () -> new Outros().abrirConexao(server.url("/hosts")));
        }
    }

    @Test
    public void getRayCfStoresTheColosThatInternalPagesSend() throws Exception {
        Map<String, String> traces = new java.util.HashMap<>();
        traces.put("/app/cdn-cgi/trace", "ip=127.0.0.1\ncolo=GRU\nhttp=http/1.1\n");
        traces.put("/server/cdn-cgi/trace", "ip=127.0.0.1\ncolo=MIA\nhttp=http/1.1\n");
        try (LocalServer server = new LocalServer(traces)) {
            MainActivity activity = start();
            // The colo from the first trace goes to RAY_APP and from the second to RAY_SERVER; the
            // next internal page sends them as RAYAPP and RAYSERVER.
            activity.getRayCF(server.url("/app/cdn-cgi/trace"), server.url("/server/cdn-cgi/trace"));
            LocalServer.waitFor(() -> prefs().getString("RAY_SERVER", "").startsWith("MIA"));
            assertEquals("GRU", prefs().getString("RAY_APP", "").trim());
            shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://streamhub.example/app/filmes");
            Map<String, String> headers = shadowOf(activity.webView).getLastAdditionalHttpHeaders();
            assertEquals("GRU", headers.get("RAYAPP").trim());
            assertEquals("MIA", headers.get("RAYSERVER").trim());
        }
    }

    @Test
    public void exibeAnuncioShowsTheInterstitial() {
        MainActivity activity = start();
        assertTrue(Ads.interstitialLoaded);
        // Showing the preloaded interstitial clears the loaded flag.
        activity.exibeAnuncio();
        assertFalse(Ads.interstitialLoaded);
    }

    @Test
    public void removeAnuncioRemovesTheBanner() {
        MainActivity activity = start();
        // banner=GRATIS first adds the banner and sets is_gratis, which removeAnuncio must both
        // undo.
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, "https://streamhub.example/app?banner=GRATIS");
        activity.removeAnuncio();
        assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.banner)).getChildCount());
        assertFalse(MyWebViewClient.is_gratis);
    }

    @Test
    public void exibeAnuncioRewardLoadsThePageAfterTheRewardOrAtOnce() {
        String page = "https://streamhub.example/app/filme?id=1";
        MainActivity activity = start();
        // With a loaded rewarded ad the page loads and a new ad is loaded; a URL on another host
        // is not loaded.
        activity.exibeAnuncioReward(page);
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(rewardedAd(activity).isLoaded());
        activity.exibeAnuncioReward("https://other.example/x");
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());

        // When the rewarded ad never loads, the page is loaded anyway.
        AdRequest.noFill = true;
        activity = start();
        activity.exibeAnuncioReward(page);
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void exibeAnuncioRewardPremioLoadsThePageOnlyAfterTheReward() {
        String page = "https://streamhub.example/app/premio";
        MainActivity activity = start();
        activity.exibeAnuncioRewardPremio(page);
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(rewardedAd(activity).isLoaded());
        activity.exibeAnuncioRewardPremio("https://other.example/x");
        assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());

        // Unlike exibeAnuncioReward, a failed rewarded ad leaves the WebView on MENU.
        AdRequest.noFill = true;
        activity = start();
        activity.exibeAnuncioRewardPremio(page);
        assertEquals(MENU, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void atualizarAppOpensTheLinkInDriveOrAnyApp() {
        MainActivity activity = start();
        activity.atualizarApp();
        // By default Robolectric lets any intent start, so the link goes to the named package;
        // with checkActivities only installed apps resolve, and an installed https browser with no
        // fixed package gets it.
        assertEquals("com.google.android.apps.docs", shadowOf(activity).getNextStartedActivity().getPackage());

        shadowOf(app).checkActivities(true);
        install("com.example.browser", filter(Intent.ACTION_VIEW, "https"));
        activity.atualizarApp();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNull(started.getPackage());
        assertTrue(started.getDataString().startsWith("https://drive.google.com/file/d/"));
    }

    @Test
    public void aNotificationTapLoadsItsAppUrl() {
        ActivityController<MainActivity> controller = start(null);
        MainActivity activity = controller.get();
        // Only an action_url on the app's host loads, with the full header set; offline, the new
        // intent toasts and finishes the activity.
        controller.newIntent(new Intent().putExtra("action_url", "https://other.example/x"));
        assertEquals(MENU, shadowOf(activity.webView).getLastLoadedUrl());

        controller.newIntent(new Intent().putExtra("action_url", "https://streamhub.example/app/aviso"));
        assertEquals("https://streamhub.example/app/aviso", shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(new HashSet<>(asList(HEADERS)), shadowOf(activity.webView).getLastAdditionalHttpHeaders().keySet());

        goOffline();
        controller.newIntent(new Intent().putExtra("action_url", "https://streamhub.example/app/outro"));
        assertTrue(ShadowToast.showedToast("Sem conexão com a internet."));
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads MainActivity's private field; null means no rewarded ad was requested.
     */
    static RewardedAd rewardedAd(MainActivity activity) {
        return ReflectionHelpers.getField(activity, "rewardedAd");
    }
}
