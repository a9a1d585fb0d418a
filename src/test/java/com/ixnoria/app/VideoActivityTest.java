/*
 * Robolectric tests check that settings kept by MainActivity reach VideoActivity and its player:
 * the request headers a local HTTP server records, a Widevine DRM configuration built from the
 * stored licence URL, and the interstitial ad state across starts for each value of the "ads"
 * extra. Each test first calls start(), then plays with an intent carrying "url" and "ads".
 */
package com.ixnoria.app;

import android.content.Intent;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.sun.net.httpserver.Headers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest extends AppTestBase {
    /**
     * A minimal HLS playlist with one 4-second segment and an end tag, so the player's first
     * request is for this playlist.
     */
    static final String PLAYLIST = "#EXTM3U\n#EXT-X-TARGETDURATION:4\n#EXTINF:4,\nseg0.ts\n#EXT-X-ENDLIST\n";

    VideoActivity play(String url, String ads) {
        Intent intent = new Intent(app, VideoActivity.class).putExtra("url", url).putExtra("ads", ads);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void thePagesSettingsReachThePlayer() throws Exception {
        try (LocalServer server = new LocalServer(Collections.singletonMap("/live/index.m3u8", PLAYLIST))) {
            MainActivity main = start();
            main.setOrigin("https://origin.example");
            main.setReferer("https://referer.example/live");
            main.setUserAgent("IxnoRiaPlayer/6.7");
            main.setPlano("GRATIS");
            // Feeds the server URL to the page's WebViewClient as a followed link; the test then
            // expects MainActivity to have started an activity, whose intent is replayed in
            // VideoActivity.
            shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView, server.url("/live/index.m3u8"));
            Intent player = shadowOf(main).getNextStartedActivity();
            Robolectric.buildActivity(VideoActivity.class, player).setup();

            // The player fetches the playlist off the test thread, so the test waits until the
            // server has recorded that path.
            LocalServer.waitFor(() -> server.requests.containsKey("/live/index.m3u8"));
            Headers headers = server.requests.get("/live/index.m3u8");
            assertEquals("https://origin.example", headers.getFirst("Origin"));
            assertEquals("https://referer.example/live", headers.getFirst("Referer"));
            assertEquals("IxnoRiaPlayer/6.7", headers.getFirst("User-Agent"));
            assertEquals("GRATIS", prefs().getString("PLANO", ""));
        }
    }

    @Test
    public void aStoredDrmUrlIsTheWidevineLicenceServer() {
        start().setDrmLicenseUri("https://drm.example/widevine");
        MediaItem.DrmConfiguration drm = play("https://cdn.example/a.mpd", "nao").player.getCurrentMediaItem().playbackProperties.drmConfiguration;
        assertEquals(C.WIDEVINE_UUID, drm.uuid);
        assertEquals("https://drm.example/widevine", drm.licenseUri.toString());
        // With DRMURL gone, the same manifest URL is expected to carry no DRM configuration.
        prefs().edit().remove("DRMURL").commit();
        assertNull(play("https://cdn.example/a.mpd", "nao").player.getCurrentMediaItem().playbackProperties.drmConfiguration);
    }

    @Test
    public void aFreePlayShowsTheInterstitialAndKeepsTheAdsOfTheNextStart() {
        start();
        assertTrue(Ads.interstitialLoaded);
        play("https://cdn.example/a.mp4", "sim");
        assertFalse(Ads.interstitialLoaded);
        // A play with "sim" is expected to store 0 here, and a play with "nao" to store 1.
        assertEquals(0, prefs().getInt("last_play_is_premium", -1));
        start();
        assertTrue(Ads.interstitialLoaded);

        play("https://cdn.example/a.mp4", "nao");
        assertTrue(Ads.interstitialLoaded);
        assertEquals(1, prefs().getInt("last_play_is_premium", -1));
        // Clearing the flag by hand lets the next start show that it loads no interstitial after a
        // premium play.
        Ads.interstitialLoaded = false;
        start();
        assertFalse(Ads.interstitialLoaded);
    }
}
