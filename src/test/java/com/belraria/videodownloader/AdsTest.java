/*
 * Checks that the home download page shows a queued native ad only after the fragment pauses and
 * resumes. The template starts hidden. After an ad is placed in the GoogleAdsUtils list, the
 * resume fills the template with its headline on a white background. The test also checks the
 * lines the ad loader and analytics write to the log.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle.State;

import com.belraria.videodownloader.activity.MainActivity;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AdsTest extends AppTestCase {
    static String log(String tag) {
        return ShadowLog.getLogsForTag(tag).toString();
    }

    @Test
    public void nativeAdOnResume() {
        MainActivity a = startMain();
        FrameLayout t = a.mDownloadFragment.template;
        assertEquals(t.GONE, t.getVisibility());
        GoogleAdsUtils.getInstance().mArrayUnifiedNativeAds.add(new UnifiedNativeAd() {
            public String getHeadline() {
                return "Ad";
            }
        });
        // the page pauses and resumes
        for (State s : new State[] {State.STARTED, State.RESUMED}) {
            // Lowering the max lifecycle to STARTED pauses the fragment, and raising it to RESUMED
            // resumes it. commitNow applies each step before the next.
            a.getSupportFragmentManager().beginTransaction().setMaxLifecycle(a.mDownloadFragment, s).commitNow();
        }
        assertEquals(t.VISIBLE, t.getVisibility());
        assertEquals("Ad", ((TextView) t.getChildAt(0)).getText().toString());
        assertEquals(Color.WHITE, ((ColorDrawable) t.getBackground()).getColor());
        // The loader here only logs "No fill", so the headline shown can only come from the ad
        // added to the list above.
        assertTrue(log("Ads").contains("No fill"));
        assertTrue(log("FirebaseAnalytics").contains("ADS_NATIVE_HOME_DISPLAY"));
    }
}
