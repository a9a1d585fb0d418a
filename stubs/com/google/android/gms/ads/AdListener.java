// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no ad network, a load answers at once.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClosed() {
    }
}
