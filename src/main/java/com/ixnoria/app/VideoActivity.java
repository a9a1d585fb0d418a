/*
 * Plays the intent's url with ExoPlayer, sending the Origin, Referer and User-Agent and using the
 * DRM license URL stored in the FCM_TOKEN preferences. The ads extra decides two things: nao
 * records the play as premium, which MainActivityTest shows stops the next start from preloading
 * ads, and sim shows the interstitial if one has already loaded. The player is built in onCreate
 * and released in onDestroy.
 */
package com.ixnoria.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import java.util.HashMap;
import java.util.Map;

public class VideoActivity extends AppCompatActivity {

    private static final String PREF_NAME = "FCM_TOKEN";
    SharedPrefs sharedPrefs = new SharedPrefs();
    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        String url = getIntent().getStringExtra("url");
        String ads = getIntent().getStringExtra("ads");
        sharedPrefs.setPrefName(PREF_NAME);
        // Any other value, including a missing extra, stores 0.
        sharedPrefs.setInt(this, "last_play_is_premium", "nao".equals(ads) ? 1 : 0);

        // Origin, Referer e User-Agent salvos pela pagina (MainActivity.setOrigin, setReferer, setUserAgent)
        Map<String, String> headers = new HashMap<String, String>();
        String origin = sharedPrefs.getValue(this, "ORIGIN");
        // An empty stored value leaves the header out.
        if (!origin.isEmpty()) {
            headers.put("Origin", origin);
        }
        String referer = sharedPrefs.getValue(this, "REFERER");
        if (!referer.isEmpty()) {
            headers.put("Referer", referer);
        }
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(headers);
        String userAgent = sharedPrefs.getValue(this, "USERAGENT");
        if (!userAgent.isEmpty()) {
            dataSourceFactory.setUserAgent(userAgent);
        }

        MediaItem.Builder mediaItem = new MediaItem.Builder().setUri(url);
        String drmUrl = sharedPrefs.getValue(this, "DRMURL");
        if (!drmUrl.isEmpty()) {
            // With a license URL, the item gets the DRM scheme C.WIDEVINE_UUID and that URL;
            // without one it plays with no DRM.
            mediaItem.setDrmUuid(C.WIDEVINE_UUID).setDrmLicenseUri(drmUrl);
        }

        player = new SimpleExoPlayer.Builder(this)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        ((StyledPlayerView) findViewById(R.id.playerView)).setPlayer(player);
        // prepare must follow setMediaItem; play then starts playback as soon as the media is
        // ready.
        player.setMediaItem(mediaItem.build());
        player.prepare();
        player.play();

        // Showing uses MainActivity's shared Ads instance and consumes the loaded interstitial; a
        // missing or other ads value shows nothing.
        if ("sim".equals(ads) && Ads.interstitialLoaded) {
            MainActivity.ads.displayInterstitial(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
