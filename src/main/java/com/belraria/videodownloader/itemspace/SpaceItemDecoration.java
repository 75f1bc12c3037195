/*
 * Adds a fixed gap below every item of a RecyclerView, including the last, with none above or at
 * the sides.
 */
package com.belraria.videodownloader.itemspace;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int mSpace;

    /**
     * space is in pixels; a dp value can be converted first with Utility.dip2px.
     */
    public SpaceItemDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.bottom = mSpace;
    }
}
