/*
 * Shows a native ad as one dark-text headline inside a FrameLayout. setStyles takes the background
 * from a NativeTemplateStyle, which clears the background when no colour was set. setNativeAd
 * copies the ad's headline into the text view.
 */
package com.belraria.videodownloader.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends FrameLayout {
    private final TextView headline;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headline = new TextView(context);
        headline.setTextColor(0xff212121);
        addView(headline);
    }

    public void setStyles(NativeTemplateStyle style) {
        setBackground(style.getMainBackgroundColor());
    }

    public void setNativeAd(UnifiedNativeAd ad) {
        headline.setText(ad.getHeadline());
    }
}
