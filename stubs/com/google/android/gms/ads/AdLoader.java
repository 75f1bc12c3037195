// Stand-in for the Google Mobile Ads SDK (play-services-ads): an ad service is not rebuilt here. It never fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {
    private final String adUnitId;

    public AdLoader(Context context, String adUnitId, UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        this.adUnitId = adUnitId;
    }

    // The request is only logged: the listener is never called.
    public void loadAd() {
        Log.i("Ads", "No fill for native ad " + adUnitId);
    }
}
