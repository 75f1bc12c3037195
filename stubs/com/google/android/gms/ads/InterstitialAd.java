// Stand-in for the Google Mobile Ads SDK (play-services-ads): an ad service is not rebuilt here. It never fills.
package com.google.android.gms.ads;

public class InterstitialAd {
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd() {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
