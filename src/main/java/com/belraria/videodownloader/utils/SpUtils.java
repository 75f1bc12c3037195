/*
 * Reads and writes boolean flags in the private "settings" preferences of the application context,
 * so no activity is needed. Writes go through apply, which updates memory at once and saves to
 * disk in the background. A missing key reads as false.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belraria.videodownloader.MyApplication;

public class SpUtils {
    static SharedPreferences sp() {
        return MyApplication.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void setIsShowHowToUse(Context ctx, boolean value) {
        // ctx is not used; the application context is used instead.
        put("isShowHowToUse", value);
    }

    public static boolean getHasAutoShowFullScreenAds() {
        return sp().getBoolean("hasAutoShowFullScreenAds", false);
    }

    public static void setHasAutoShowFullScreenAds(boolean value) {
        put("hasAutoShowFullScreenAds", value);
    }

    public static boolean getHasShowRateUs() {
        return sp().getBoolean("hasShowRateUs", false);
    }

    public static void setHasShowRateUs(boolean value) {
        put("hasShowRateUs", value);
    }
}
