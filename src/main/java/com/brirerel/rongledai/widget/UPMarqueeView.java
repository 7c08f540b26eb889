/*
 * Flips its children with a runnable that reposts itself instead of using the flipper's own
 * auto-start: each run shows the next child and schedules the next run. The runnable is removed
 * before every new schedule and on detach, so at most one chain runs. Attaching starts it again
 * when there are at least two children.
 */
package com.brirerel.rongledai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.List;

/**
 * A one-line message bar: shows its views one after another, every three seconds, each sliding in
 * from below while the previous one slides out at the top.
 */
public class UPMarqueeView extends ViewFlipper {
    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    private final Runnable mFlip = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, INTERVAL);
        }
    };

    public UPMarqueeView(Context context) {
        this(context, null);
    }

    public UPMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Offsets are relative to the view's own height: the incoming child moves from one height
        // below into place, and the outgoing one moves from its place to one height above.
        Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIM_DURATION);
        Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        out.setDuration(ANIM_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void setViews(List<View> views) {
        // A null or empty list leaves the current views and the timer untouched.
        if (views == null || views.size() == 0) {
            return;
        }
        removeCallbacks(mFlip);
        removeAllViews();
        for (View view : views) {
            addView(view);
        }
        // One view has nothing to flip to.
        if (views.size() > 1) {
            postDelayed(mFlip, INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(mFlip);
        if (getChildCount() > 1) {
            postDelayed(mFlip, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mFlip);
    }
}
