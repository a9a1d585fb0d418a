/*
 * Holds one interstitial and one banner in static fields shared by every Ads instance, using the
 * Google Mobile Ads SDK. loadInterstitial starts a request whose listener sets interstitialLoaded
 * on arrival, and displayInterstitial shows it only when the SDK reports it loaded. loadBanner
 * attaches at most one banner, and destroyBanner removes it so a later call can build a new one.
 */
package com.ixnoria.app;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Ads {
    // ids de exemplo do Google
    static String ca_app_pub = "ca-app-pub-3940256099942544";
    static String banner_id = "ca-app-pub-3940256099942544/6300978111";
    static String int_id = "ca-app-pub-3940256099942544/1033173712";
    static String rew_id = "ca-app-pub-3940256099942544/5224354917";
    /**
     * Set by the load listener and cleared on show; VideoActivity checks it before asking
     * MainActivity's Ads to show the interstitial.
     */
    static boolean interstitialLoaded = false;

    // static: o banner e removido por outra instancia, com outro context
    private static InterstitialAd interstitialAd;
    private static AdView adView;

    public void loadInterstitial(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(int_id);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialLoaded = true;
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void displayInterstitial(Context context) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialLoaded = false;
            interstitialAd.show();
        }
    }

    public void loadBanner(Context context) {
        // An existing banner is kept, so repeated calls never add a second view.
        if (adView != null) {
            return;
        }
        adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(banner_id);
        ((ViewGroup) ((Activity) context).findViewById(R.id.banner)).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void destroyBanner(Context context) {
        if (adView != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
            adView.destroy();
            // Clearing the field lets the next loadBanner build a fresh view.
            adView = null;
        }
    }
}
