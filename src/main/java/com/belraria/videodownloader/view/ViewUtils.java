/*
 * Shows the rating prompt at most once, as tracked by the SpUtils flag. The Rate button opens the
 * app's store page.
 */
package com.belraria.videodownloader.view;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belraria.videodownloader.R;
import com.belraria.videodownloader.utils.SpUtils;

public class ViewUtils {
    // Asks once for a rating; true when the dialog was shown.
    public static boolean showRateUs(Context ctx) {
        if (SpUtils.getHasShowRateUs()) {
            return false;
        }
        new AlertDialog.Builder(ctx).setTitle(R.string.rate_us_title).setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    String id = ctx.getPackageName();
                    try {
                        // Opens the store app's page for this package. When no app handles market
                        // links, it falls back to the same page on the Play Store website.
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                    } catch (ActivityNotFoundException e) {
                        ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                    }
                })
                .setNegativeButton(R.string.later, null).show();
        // The flag is set as soon as the dialog shows, so tapping Later or dismissing also keeps
        // it from appearing again.
        SpUtils.setHasShowRateUs(true);
        return true;
    }
}
