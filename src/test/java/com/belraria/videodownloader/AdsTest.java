package com.belraria.videodownloader;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle.State;

import com.belraria.videodownloader.activity.MainActivity;
import com.belraria.videodownloader.utils.GoogleAdsUtils;
import com.belraria.videodownloader.utils.SpUtils;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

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
            a.getSupportFragmentManager().beginTransaction().setMaxLifecycle(a.mDownloadFragment, s).commitNow();
        }
        assertEquals(t.VISIBLE, t.getVisibility());
        assertEquals("Ad", ((TextView) t.getChildAt(0)).getText().toString());
        assertEquals(0xffffffff, ((ColorDrawable) t.getBackground()).getColor());
        assertTrue(log("Ads").contains("No fill"));
        assertTrue(log("FirebaseAnalytics").contains("ADS_NATIVE_HOME_DISPLAY"));
    }

    @Test
    public void allFinishedWithoutInterstitial() {
        MainActivity a = startMain();
        SpUtils.setHasShowRateUs(true);
        DbViewModel.sharedInstance().setIntParamValue(DbViewModel.PN_SUCCESS_DOWNLOAD_TIMES, 1);
        a.mDownloadFragment.mHandle.sendMessage(Message.obtain(null, 261));
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertFalse(SpUtils.getHasAutoShowFullScreenAds());
        assertTrue(log("FirebaseAnalytics").contains("NO_FULLADS_SECONDDOWNLOAD_DISPLAYAD"));
    }
}
