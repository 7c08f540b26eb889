// Stand-in for the share SDK's UMImage: only the members this app calls (not the SDK's code).
package com.umeng.socialize.media;

import android.content.Context;

/** A thumbnail given by a drawable resource (the text-only share sheet does not show it). */
public class UMImage {
    private final int mResId;

    public UMImage(Context context, int resId) {
        mResId = resId;
    }
}
