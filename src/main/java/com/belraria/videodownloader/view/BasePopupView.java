/*
 * Wraps a PopupWindow shown as a dropdown below an anchor view. show builds a new window each time
 * and stores it in mPopup, which isShowing and dismiss then act on. isShowing is false before the
 * first show.
 */
package com.belraria.videodownloader.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BasePopupView {
    public Context mCtx;
    public PopupWindow mPopup;

    public BasePopupView(Context ctx) {
        mCtx = ctx;
    }

    // Focusable, so the back key and a touch outside close it.
    public void show(View content, View anchor) {
        mPopup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopup.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return mPopup != null && mPopup.isShowing();
    }

    public void dismiss() {
        mPopup.dismiss();
    }
}
