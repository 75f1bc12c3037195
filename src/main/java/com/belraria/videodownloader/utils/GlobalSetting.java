/*
 * Static state written by MyApplication's lifecycle callbacks: the last resumed activity, and
 * whether every started activity has stopped.
 */
package com.belraria.videodownloader.utils;

import android.app.Activity;

public class GlobalSetting {
    public static boolean isAppEnterBackground;
    public static Activity activityCurrent;
}
