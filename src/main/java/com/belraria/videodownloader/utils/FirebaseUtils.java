/*
 * Logs a named analytics event with no parameters through the Firebase instance for the given
 * context.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils {
    public static void logEvent(Context ctx, String name) {
        FirebaseAnalytics.getInstance(ctx).logEvent(name, null);
    }
}
