/*
 * Holds the app's ad state in a singleton created on first use. Building it sets the interstitial
 * unit and starts one load. showAds shows the interstitial only if it is loaded and records that
 * in SpUtils. loadOriginAdLoad requests native ads and appends each one that arrives to
 * mArrayUnifiedNativeAds, which nothing here empties.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

public class GoogleAdsUtils {
    // Google's public test ad unit ids.
    public static class PackageConfigModel {
        public final String NATIVE_ADS_HIGH = "ca-app-pub-3940256099942544/2247696110";
        public final String INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    }

    public static final PackageConfigModel mPackageConfigModel = new PackageConfigModel();
    private static GoogleAdsUtils sInstance;
    public ArrayList<UnifiedNativeAd> mArrayUnifiedNativeAds = new ArrayList<>();
    private final InterstitialAd mInterstitialAd = new InterstitialAd();

    private GoogleAdsUtils() {
        mInterstitialAd.setAdUnitId(mPackageConfigModel.INTERSTITIAL);
        mInterstitialAd.loadAd();
    }

    public static GoogleAdsUtils getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleAdsUtils();
        }
        return sInstance;
    }

    public boolean isInterstitialAdLoaded() {
        return mInterstitialAd.isLoaded();
    }

    public void showAds() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            // Records that a full-screen ad was shown; getHasAutoShowFullScreenAds reads this
            // back.
            SpUtils.setHasAutoShowFullScreenAds(true);
        }
    }

    public void loadOriginAdLoad(Context ctx, String adUnitId) {
        new AdLoader(ctx, adUnitId, ad -> mArrayUnifiedNativeAds.add(ad)).loadAd();
    }
}
