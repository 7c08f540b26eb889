package com.brirerel.rongledai.itemDecoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

/**
 * Draws the group headers of a GroupHeaderItemDecoration. ltrb is {left, top, right, bottom} of the
 * header; groupPosition is the adapter position of the group's first row. paint carries the header
 * colour.
 */
public interface OnDrawItemDecorationListener {
    /**
     * The header of the group at the top of the list, kept pinned there.
     */
    void onDrawSuspensionGroupHeader(Canvas canvas, Paint paint, TextPaint textPaint, int[] ltrb, int groupPosition);

    /**
     * The header above the first row of a group, moving with the list.
     */
    void onDrawGroupHeader(Canvas canvas, Paint paint, TextPaint textPaint, int[] ltrb, int groupPosition);
}
