// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): no ad network, a load answers at once.
package com.google.android.gms.ads;

public class AdRequest {
    /** Only a test sets it: every load then answers "no fill". */
    public static boolean noFill = false;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
