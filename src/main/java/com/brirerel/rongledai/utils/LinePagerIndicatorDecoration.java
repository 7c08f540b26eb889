package com.brirerel.rongledai.utils;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line page indicator for a horizontal paging list: one short line per item, centred in a strip
 * reserved under the items, the current page drawn in the highlight colour.
 */
public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {

    private final float density = Resources.getSystem().getDisplayMetrics().density;
    private final int mStripHeight = (int) (16 * density);
    private final float mLineWidth = 16 * density;
    private final float mLineGap = 6 * density;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LinePagerIndicatorDecoration() {
        mPaint.setStrokeWidth(2 * density);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = mStripHeight;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        if (count == 0) {
            return;
        }
        float totalWidth = count * mLineWidth + (count - 1) * mLineGap;
        float startX = (parent.getWidth() - totalWidth) / 2;
        float y = parent.getHeight() - mStripHeight / 2f;
        int active = activePosition(parent);
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == active ? Color.parseColor("#FA2B20") : Color.parseColor("#CCCCCC"));
            float x = startX + i * (mLineWidth + mLineGap);
            c.drawLine(x, y, x + mLineWidth, y, mPaint);
        }
    }

    /**
     * The page covering the middle of the list: the first visible one, or the next once the first
     * has scrolled more than half out.
     */
    private int activePosition(RecyclerView parent) {
        LinearLayoutManager lm = (LinearLayoutManager) parent.getLayoutManager();
        int first = lm.findFirstVisibleItemPosition();
        View view = lm.findViewByPosition(first);
        if (view != null && view.getRight() < parent.getWidth() / 2) {
            return first + 1;
        }
        return first;
    }
}
