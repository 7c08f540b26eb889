// Stand-in for the banner library's ImageLoader: only the members this app calls (not the library's code).
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Shows one image path of a Banner in the ImageView the Banner gives. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
