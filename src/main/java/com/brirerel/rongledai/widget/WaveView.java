/*
 * Redraws a filled path from the two progress fields: a sine line at the fill level, closed along
 * the bottom of the view and painted in a translucent colour. Either setter triggers a redraw.
 */
package com.brirerel.rongledai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A box filled from the bottom up to current/max of its height, the fill's top edge drawn as a wave.
 */
public class WaveView extends View {
    private int mMaxProgress = 100;
    private int mCurrentProgress;
    private Paint mWavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWavePaint.setColor(0x99FA2B20);
        mWavePaint.setStyle(Paint.Style.FILL);
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        invalidate();
    }

    public void setCurrentProgress(int currentProgress) {
        mCurrentProgress = currentProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // A max of zero or less would make the division below meaningless, and a zero width leaves
        // no wave, so either case draws nothing.
        if (mMaxProgress <= 0 || width == 0) {
            return;
        }
        // With height 200 and progress 30 of 100, level = 200 - 200*30/100 = 140, so the fill
        // covers the lower 60 px; progress above max is capped to full.
        float level = height - height * Math.min(mCurrentProgress, mMaxProgress) / (float) mMaxProgress;
        // One full wave across the width, a tenth of the height high.
        float amplitude = height / 20f;
        mPath.reset();
        mPath.moveTo(0, level);
        for (int x = 0; x <= width; x++) {
            mPath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * x / width));
        }
        mPath.lineTo(width, height);
        mPath.lineTo(0, height);
        mPath.close();
        canvas.drawPath(mPath, mWavePaint);
    }
}
