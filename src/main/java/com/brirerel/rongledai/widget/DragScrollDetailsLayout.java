/*
 * Touch handling is split in two: onInterceptTouchEvent records the down point and claims the
 * gesture once shouldDrag accepts a vertical move, and onTouchEvent then follows the finger with
 * scrollTo. On release it calls slideTo, which animates a Scroller frame by frame and only
 * afterwards updates mCurrentTargetIndex. Layout places child i at i times the height, so scrollY
 * 0 shows the first child and scrollY equal to the height shows the second.
 */
package com.brirerel.rongledai.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two pages stacked vertically, each as high as this layout. Dragging up past the end of the upper
 * page pulls the lower page in; dragging down at the top of the lower page brings the upper one
 * back. On release the layout slides to the page dragged more than a sixth of its height towards,
 * or back, and tells the listener which page shows.
 */
public class DragScrollDetailsLayout extends ViewGroup {

    public interface OnSlideFinishListener {
        void onStatueChanged(CurrentTargetIndex status);
    }

    public enum CurrentTargetIndex {
        UPSTAIRS, DOWNSTAIRS
    }

    /**
     * Changes only when a slide finishes, so during a drag it still names the page the gesture
     * started from.
     */
    private CurrentTargetIndex mCurrentTargetIndex = CurrentTargetIndex.UPSTAIRS;
    private OnSlideFinishListener mListener;
    private Scroller mScroller;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Once set it stays set for the gesture; it is cleared on down in onInterceptTouchEvent and on
     * release in onTouchEvent.
     */
    private boolean mDragging;

    public DragScrollDetailsLayout(Context context) {
        this(context, null);
    }

    public DragScrollDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideFinishListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child 0 spans 0 to height and child 1 spans height to twice the height; the scroll
            // positions used here stay within 0 to height.
            getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
        }
        if (changed) {
            // Reapplies the resting scroll when the size changes, because the lower page's offset
            // is the new height.
            scrollTo(0, mCurrentTargetIndex == CurrentTargetIndex.UPSTAIRS ? 0 : height);
        }
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Lets an enclosing SwipeRefreshLayout pull only when the upper page is at its top.
        if (direction < 0) {
            // Any scroll towards the lower page counts as scrollable upward, whatever the lower
            // page's own content position.
            return getScrollY() > 0 || (getChildCount() > 0 && getChildAt(0).canScrollVertically(-1));
        }
        return super.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                mDragging = mDragging || shouldDrag(ev);
                break;
            default:
                break;
        }
        // Returning true takes the rest of the gesture from the child page, which then receives a
        // cancel.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        int height = getHeight();
        // The resting scroll of the page the gesture began on; dy is measured from the down point.
        int start = mCurrentTargetIndex == CurrentTargetIndex.UPSTAIRS ? 0 : height;
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                mDragging = mDragging || shouldDrag(ev);
                if (mDragging) {
                    // A finger moving up 200 px from the upper page gives dy -200 and scroll 0 -
                    // (-200) = 200, clamped so the drag stops at either page.
                    scrollTo(0, (int) Math.max(0, Math.min(height, start - dy)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // With height 1200 the threshold is 200: releasing at scroll 250 from the
                    // upper page makes switchPage true, and since start is 0 the target is
                    // DOWNSTAIRS; at 150 it slides back to UPSTAIRS.
                    boolean switchPage = Math.abs(getScrollY() - start) > height / 6;
                    slideTo(switchPage == (start == 0) ? CurrentTargetIndex.DOWNSTAIRS : CurrentTargetIndex.UPSTAIRS);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * A vertical drag belongs to this layout when it goes on past the end of the page that shows.
     */
    private boolean shouldDrag(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        // Moves within the touch slop, and moves more horizontal than vertical, are left to the
        // children.
        if (getChildCount() < 2 || Math.abs(dy) < mTouchSlop || Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
            return false;
        }
        if (mCurrentTargetIndex == CurrentTargetIndex.UPSTAIRS) {
            // Adding scrollY puts the down point in content coordinates, where the children's
            // layout positions live.
            return dy < 0 && !canScroll(getChildAt(0), 1, mDownX, mDownY + getScrollY());
        }
        return dy > 0 && !canScroll(getChildAt(1), -1, mDownX, mDownY + getScrollY());
    }

    /**
     * Whether the view, or a descendant under the point (in this view's parent's coordinates), can
     * still scroll in the direction.
     */
    private boolean canScroll(View view, int direction, float x, float y) {
        if (view == null || view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Moves the point into the group's content coordinates by removing its position and
            // adding its own scroll offset.
            float localX = x - view.getLeft() + view.getScrollX();
            float localY = y - view.getTop() + view.getScrollY();
            // Children are tried from last to first, the topmost drawn first, and only those
            // containing the point are searched.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (localX >= child.getLeft() && localX < child.getRight() && localY >= child.getTop() && localY < child.getBottom()
                        && canScroll(child, direction, localX, localY)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void slideTo(final CurrentTargetIndex target) {
        int end = target == CurrentTargetIndex.UPSTAIRS ? 0 : getHeight();
        mScroller.startScroll(0, getScrollY(), 0, end - getScrollY(), 300);
        ViewCompat.postOnAnimation(this, new Runnable() {
            @Override
            public void run() {
                // Scroller computes the position from elapsed time, and while it runs each frame
                // reposts this runnable.
                if (mScroller.computeScrollOffset()) {
                    scrollTo(0, mScroller.getCurrY());
                    ViewCompat.postOnAnimation(DragScrollDetailsLayout.this, this);
                    return;
                }
                // Snaps to the exact end, then notifies only when the page actually changed, so a
                // slide back to the starting page is silent.
                scrollTo(0, mScroller.getFinalY());
                if (mCurrentTargetIndex != target) {
                    mCurrentTargetIndex = target;
                    if (mListener != null) {
                        mListener.onStatueChanged(target);
                    }
                }
            }
        });
    }
}
