/*
 * Draws product-type group headers on a RecyclerView whose rows match the tag list position for
 * position. getItemOffsets reserves header space above each group's first row, and onDraw paints
 * those headers in the flow of the list. onDrawOver paints the pinned header for the first visible
 * child's group on top of everything. All three rely on isGroupStart, so the tag list must line up
 * with the adapter. The setters return this so calls can chain, and they convert dp to pixels when
 * called.
 */
package com.brirerel.rongledai.itemDecoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;

import com.brirerel.rongledai.bean.HomePageBean;

import java.util.List;

/**
 * Puts a header above the first row of each group of the tagged list. A group is a run of rows with
 * the same product type. The header of the group at the top stays pinned, pushed up by the next
 * group's header as it arrives. Without a listener a header is a bar in the header colour with the
 * type written at the left padding.
 */
public class GroupHeaderItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Pixels per dp, read once in the constructor and used by dp() for the height and padding.
     */
    private float mDensity;
    /**
     * One tag per adapter position, whose type decides the grouping; while it is null, isTagged
     * fails and no header is reserved or drawn.
     */
    private List<HomePageBean.ProductVOsBean> mTags;
    /**
     * Header height in pixels, already converted from dp.
     */
    private int mGroupHeaderHeight;
    private int mGroupHeaderLeftPadding;
    /**
     * Fills the header bar; it is also handed to a listener, which gets the header colour through
     * it.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private OnDrawItemDecorationListener mListener;

    public GroupHeaderItemDecoration(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        // Defaults are a 30 dp bar with 10 dp padding; at density 2 these become 60 and 20 pixels.
        mGroupHeaderHeight = dp(30);
        mGroupHeaderLeftPadding = dp(10);
        mPaint.setColor(0xffeeeeee);
        mTextPaint.setColor(0xff333333);
        // A 14 sp text size: scaledDensity follows the user's font scale, unlike density.
        mTextPaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Kept by reference, not copied, so the decoration reads whatever the list holds at each
     * layout and draw.
     */
    public GroupHeaderItemDecoration setTags(List<HomePageBean.ProductVOsBean> tags) {
        mTags = tags;
        return this;
    }

    /**
     * In dp.
     */
    public GroupHeaderItemDecoration setGroupHeaderHeight(int groupHeaderHeight) {
        // Converted to pixels at once: 40 dp at density 3 gives 120.
        mGroupHeaderHeight = dp(groupHeaderHeight);
        return this;
    }

    public GroupHeaderItemDecoration setGroupHeaderColor(int groupHeaderColor) {
        mPaint.setColor(groupHeaderColor);
        return this;
    }

    /**
     * In dp.
     */
    public GroupHeaderItemDecoration setGroupHeaderLeftPadding(int groupHeaderLeftPadding) {
        mGroupHeaderLeftPadding = dp(groupHeaderLeftPadding);
        return this;
    }

    public GroupHeaderItemDecoration setOnDrawItemDecorationListener(OnDrawItemDecorationListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only a group's first row gets the extra top space, and onDraw paints its header in that
        // gap. A row with no adapter position (-1) fails isTagged and gets no space.
        if (isGroupStart(parent.getChildAdapterPosition(view))) {
            outRect.top = mGroupHeaderHeight;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // Headers span the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isGroupStart(position)) {
                // The header fills the gap reserved above the row, from its top minus the header
                // height down to its top.
                int[] ltrb = {left, child.getTop() - mGroupHeaderHeight, right, child.getTop()};
                // A listener replaces the default drawing entirely.
                if (mListener != null) {
                    mListener.onDrawGroupHeader(c, mPaint, mTextPaint, ltrb, position);
                } else {
                    drawHeader(c, ltrb, position);
                }
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Nothing is pinned when the list is empty or the first visible row has no tag.
        if (parent.getChildCount() == 0 || !isTagged(parent.getChildAdapterPosition(parent.getChildAt(0)))) {
            return;
        }
        int first = parent.getChildAdapterPosition(parent.getChildAt(0));
        int groupPosition = first;
        // Walks back from the first visible row to the first row of its group. With types
        // [1,1,2,2,2] and first row 4, it stops at 2. The loop ends because position 0 always
        // starts a group.
        while (!isGroupStart(groupPosition)) {
            groupPosition--;
        }
        // Unpushed, the pinned header sits at the list's top padding.
        int top = parent.getPaddingTop();
        // The next group's header pushes the pinned one up once they meet.
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Only the first group start below the top child counts. Starting at index 1 keeps the
            // top child from pushing its own header even when it starts a group.
            if (isGroupStart(parent.getChildAdapterPosition(child))) {
                // With padding 0, a 60 px header and the next group's row at 100, top becomes
                // min(0, 100 - 120) = -20. The pinned bar spans -20 to 40, ending where the next
                // header begins (40 to 100).
                top = Math.min(top, child.getTop() - 2 * mGroupHeaderHeight);
                break;
            }
        }
        // Same width as the in-flow headers; only the vertical position differs.
        int[] ltrb = {parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mGroupHeaderHeight};
        if (mListener != null) {
            mListener.onDrawSuspensionGroupHeader(c, mPaint, mTextPaint, ltrb, groupPosition);
        } else {
            drawHeader(c, ltrb, groupPosition);
        }
    }

    private void drawHeader(Canvas c, int[] ltrb, int groupPosition) {
        c.drawRect(ltrb[0], ltrb[1], ltrb[2], ltrb[3], mPaint);
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Centres the text vertically. Ascent is negative, so a bar from 0 to 60 with ascent -28
        // and descent 8 gives a baseline of (0 + 60 + 28 - 8) / 2 = 40.
        float baseY = (ltrb[1] + ltrb[3] - metrics.ascent - metrics.descent) / 2;
        // Writes the type number of the group's first tag. mTags is non-null here because both
        // callers first pass isGroupStart or isTagged.
        c.drawText(String.valueOf(mTags.get(groupPosition).getType()), ltrb[0] + mGroupHeaderLeftPadding, baseY, mTextPaint);
    }

    private boolean isTagged(int position) {
        // True only for positions inside the tag list; -1 and rows past its end count as untagged.
        return mTags != null && position >= 0 && position < mTags.size();
    }

    private boolean isGroupStart(int position) {
        // Position 0 always starts a group; any other row starts one when its type differs from
        // the row above. Types [1,1,2] start groups at 0 and 2.
        return isTagged(position) && (position == 0 || mTags.get(position).getType() != mTags.get(position - 1).getType());
    }

    private int dp(int value) {
        // Adds 0.5 before truncating so the result rounds: 10 dp at density 2.75 is 27.5, giving
        // 28.
        return (int) (value * mDensity + 0.5f);
    }
}
