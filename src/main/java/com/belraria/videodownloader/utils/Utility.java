/*
 * Small helpers for dp conversion, number parsing, toasts, random ids and the download folder.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.belraria.videodownloader.MyApplication;

import java.io.File;
import java.util.UUID;

public class Utility {
    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 3 dp at density
        // 1.5 is 4.5, which gives 5.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static long getSafeLong(String s) {
        try {
            // A null, non-numeric or out-of-range string throws NumberFormatException and yields
            // 0.
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void toastMakeError(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNullOrEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    public static String getGUID() {
        return UUID.randomUUID().toString();
    }

    public static String getSavedDir() {
        File dir = new File(MyApplication.getContext().getFilesDir(), "downloads");
        // Creates the folder inside the app's internal files directory when needed; the path is
        // returned either way.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
