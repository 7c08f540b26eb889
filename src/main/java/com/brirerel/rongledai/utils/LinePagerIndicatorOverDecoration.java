package com.brirerel.rongledai.utils;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same line page indicator, drawn on top of the bottom of the pages instead of under them.
 */
public class LinePagerIndicatorOverDecoration extends LinePagerIndicatorDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.setEmpty();
    }
}
