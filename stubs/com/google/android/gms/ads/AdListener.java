// Stand-in for the Google Mobile Ads listener, a service not rebuilt here: empty callbacks.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
