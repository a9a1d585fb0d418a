/*
 * Taps links by calling the WebView client's shouldOverrideUrlLoading on a started MainActivity
 * and checks where each one ends up. A link can stay in the WebView with the full header set, go
 * to an outside app through an intent, open VideoActivity, or go nowhere. A true result only means
 * the client handled the link. started pops the next intent the activity launched, or null if
 * there is none.
 */
package com.ixnoria.app;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Map;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewClientTest extends AppTestBase {
    MainActivity activity;

    boolean tap(String url) {
        return shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
    }

    Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksThatLeaveThePage() throws Exception {
        activity = start();
        // about:blank is left to the WebView (false) and an error toast shows.
        assertFalse(tap("about:blank"));
        assertEquals("Ocorreu um erro (128312)", ShadowToast.getTextOfLatestToast());
        // compartilhar links are consumed without starting any activity.
        assertTrue(tap("compartilhar://convite"));
        assertNull(started());
        // Other hosts, including a subdomain and an http address, open in the fixed browser
        // package the assertion names.
        for (String url : asList("https://other.example/noticia", "https://mercado.other.example/", "http://192.168.other.example/")) {
            assertTrue(tap(url));
            assertEquals("com.android.chrome", started().getPackage());
        }

        // The share chooser's text ends with the link rewritten from cadastro to https.
        assertTrue(tap("cadastro://streamhub.example/cadastro?convite=42"));
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://streamhub.example/cadastro?convite=42"));

        // The part after mailto: is appended to the subject, and the address is fixed.
        assertTrue(tap("mailto:conta"));
        Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("contato@helpdesk.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Suporte - Aplicativo - conta", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // from here, only installed apps open: a store and a browser, no Chrome and, at first, no caster
        shadowOf(app).checkActivities(true);
        install("com.android.vending", filter(Intent.ACTION_VIEW, "market"));
        install("com.example.browser", filter(Intent.ACTION_VIEW, "https"));
        // A market link goes to the installed store unchanged.
        assertTrue(tap("market://details?id=com.example"));
        assertEquals("market://details?id=com.example", started().getDataString());
        // dlna=true asks for the caster app; while it is missing, its store page opens with a
        // toast.
        assertTrue(tap("https://cdn.example/video.mp4?dlna=true"));
        assertEquals("market://details?id=com.instantbits.cast.webvideo", started().getDataString());
        assertEquals("Para usar este recurso você precisa instalar o WebVideoCaster", ShadowToast.getTextOfLatestToast());
        IntentFilter video = filter(Intent.ACTION_VIEW, "https");
        video.addDataType("video/*");
        install("com.instantbits.cast.webvideo", video);
        assertTrue(tap("https://cdn.example/video.mp4?dlna=true"));
        Intent cast = started();
        assertEquals("com.instantbits.cast.webvideo", cast.getPackage());
        // Once installed, the caster gets the URL without the dlna query.
        assertEquals("https://cdn.example/video.mp4", cast.getDataString());
        // APK links and links marked LINK_EXTERNO go to any browser, with no package fixed.
        for (String url : asList("https://cdn.example/app-6.8.apk", "https://ajuda.example/?LINK_EXTERNO")) {
            assertTrue(tap(url));
            Intent browser = started();
            assertNull(browser.getPackage());
            assertEquals(url, browser.getDataString());
        }

        // fechar in the URL finishes the activity.
        assertTrue(tap("https://streamhub.example/app?fechar"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineLinksStay() {
        activity = start();
        // Offline, an internal link only toasts, and the WebView stays on the menu.
        goOffline();
        assertTrue(tap("https://streamhub.example/app/filmes"));
        assertEquals("Sem conexão com a internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivityTest.MENU, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void internalPagesLoadInTheWebViewWithTheHeaders() {
        // Both preferences become headers on the internal page load, and no outside app starts.
        prefs().edit().putString("RAY_VIDEODELIVERY", "GRU").putString("RAY_SPEEDCF", "MIA").commit();
        activity = start();
        assertTrue(tap("https://streamhub.example/app/filmes"));
        assertEquals("https://streamhub.example/app/filmes", shadowOf(activity.webView).getLastLoadedUrl());
        Map<String, String> headers = shadowOf(activity.webView).getLastAdditionalHttpHeaders();
        assertEquals(new HashSet<>(asList(HEADERS)), headers.keySet());
        assertEquals("GRU", headers.get("RAY-VIDEODELIVERY"));
        assertEquals("MIA", headers.get("RAY-SPEEDCF"));
        assertNull(started());
        // A local network address and the checkout URL also stay inside the WebView.
        for (String url : asList("http://192.168.0.10/app", "https://www.mercadopago.com.br/checkout")) {
            assertTrue(tap(url));
            assertEquals(url, shadowOf(activity.webView).getLastLoadedUrl());
        }
    }

    @Test
    public void bannerFollowsThePlan() {
        activity = start();
        ViewGroup banner = activity.findViewById(R.id.banner);
        // banner=GRATIS adds the banner, plano=GRATIS keeps it, and a video link then passes
        // ads=sim to the player.
        tap("https://streamhub.example/app/home?banner=GRATIS");
        tap("https://streamhub.example/app/home?plano=GRATIS");
        assertEquals(1, banner.getChildCount());
        tap("https://cdn.example/filme.m3u8");
        assertEquals("sim", started().getStringExtra("ads"));
        // banner=LIGHT removes it; plano=PREMIUM afterwards keeps it removed and clears is_gratis.
        tap("https://streamhub.example/app/home?banner=LIGHT");
        assertEquals(0, banner.getChildCount());
        tap("https://streamhub.example/app/home?plano=GRATIS");
        tap("https://streamhub.example/app/home?plano=PREMIUM");
        assertEquals(0, banner.getChildCount());
        assertFalse(MyWebViewClient.is_gratis);
    }

    @Test
    public void videoLinksOpenThePlayer() {
        activity = start();
        // Covers HLS, MP4, DASH and Smooth Streaming URLs and the #PLAYER marker, which is
        // stripped before the URL goes to VideoActivity with ads=nao, as no free plan is set here.
        for (String url : asList("https://cdn.example/a.m3u8", "https://cdn.example/a.mp4", "https://cdn.example/a.mpd",
                "https://cdn.example/a.ism/Manifest", "https://cdn.example/live#PLAYER")) {
            assertTrue(tap(url));
            Intent player = started();
            assertEquals(VideoActivity.class.getName(), player.getComponent().getClassName());
            assertEquals(url.replace("#PLAYER", ""), player.getStringExtra("url"));
            assertEquals("nao", player.getStringExtra("ads"));
        }
    }

    @Test
    public void aLoadErrorShowsTheErrorPage() {
        activity = start();
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Code -2, a host lookup failure, gives the offline toast and the error page.
        client.onReceivedError(activity.webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://streamhub.example/app");
        assertEquals("Sem conexão com a internet.", ShadowToast.getTextOfLatestToast());
        assertEquals("file:///android_asset/error.html", shadowOf(activity.webView).getLastLoadedUrl());
    }
}
