/*
 * Reserves space below and beside each RecyclerView item, then paints a solid strip in that space
 * under every visible item except the last. The constructors take the strip's color, its height
 * and a side inset from resources. getItemOffsets reserves the space during layout, and onDraw
 * fills it behind the items.
 */
package com.brirerel.rongledai.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brirerel.rongledai.R;

public class SimpleDividerDecoration extends RecyclerView.ItemDecoration {

    private int dividerHeight;
    private Paint dividerPaint = new Paint();
    private int dividerleft;


    /**
     * When month is set, the strip is divider_height tall in color_f8f8f8 with no side inset.
     * Otherwise the height is zero, so onDraw draws empty rectangles.
     */
    public SimpleDividerDecoration(Context context, boolean month) {
        super();
        dividerPaint.setColor(context.getResources().getColor(R.color.color_f8f8f8));
        // Without the flag no divider space is reserved
        if (month) {
            dividerleft=0;
            dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
        } else {
            dividerleft=0;
            dividerHeight = 0;
        }
    }

    /**
     * This constructor also insets every item left and right by activity_vertical_margin. onDraw
     * still spans the parent's full padded width, so the strip runs under that inset.
     */
    public SimpleDividerDecoration(Context context) {
        super();
        dividerPaint.setColor(context.getResources().getColor(R.color.color_background));
        dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
        dividerleft = context.getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // The bottom offset equals dividerHeight, so the strip drawn in onDraw exactly fills this
        // gap.
        outRect.bottom = dividerHeight;
        outRect.left = dividerleft;
        outRect.right = dividerleft;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // The horizontal bounds follow the parent's padding, not the item's own inset.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // The last visible child gets no divider below it
        for (int i = 0; i < childCount - 1; i++) {
            View view = parent.getChildAt(i);
            // The strip starts at the child's bottom edge. For a bottom of 100 px and a height of
            // 2 px, it covers 100 to 102.
            c.drawRect(left, view.getBottom(), right, view.getBottom() + dividerHeight, dividerPaint);
        }
    }
}
