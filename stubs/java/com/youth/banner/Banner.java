// Stand-in for the banner library's Banner: only the members this app calls (not the library's code).
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the given images one at a time through the ImageLoader. While auto-play runs the next page
 * comes every 3 seconds, wrapping to the first; a tap reports the current page's position.
 */
public class Banner extends FrameLayout {
    /**
     * Pages change every 3 seconds here, where the library's default interval is 2 seconds.
     */
    private static final long DELAY_MS = 3000;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageLoader mImageLoader;
    private List<?> mImages = new ArrayList<>();
    private OnBannerListener mListener;
    private ImageView mImageView;
    private int mCurrent;
    /**
     * Pages change only through this timer, with no swiping and no page indicator, unlike the
     * library, which pages a ViewPager that the user can also swipe.
     */
    private final Runnable mNextPage = new Runnable() {
        @Override
        public void run() {
            if (mImageView != null && mImages.size() > 1) {
                show((mCurrent + 1) % mImages.size());
            }
            mHandler.postDelayed(this, DELAY_MS);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && !mImages.isEmpty()) {
                    mListener.OnBannerClick(mCurrent);
                }
            }
        });
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = images == null ? new ArrayList<>() : images;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** Shows the first image and starts auto-play. */
    public Banner start() {
        if (mImageView == null) {
            mImageView = mImageLoader.createImageView(getContext());
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (!mImages.isEmpty()) {
            show(0);
        }
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        mHandler.removeCallbacks(mNextPage);
        mHandler.postDelayed(mNextPage, DELAY_MS);
    }

    public void stopAutoPlay() {
        mHandler.removeCallbacks(mNextPage);
    }

    private void show(int position) {
        mCurrent = position;
        mImageLoader.displayImage(getContext(), mImages.get(position), mImageView);
    }
}
