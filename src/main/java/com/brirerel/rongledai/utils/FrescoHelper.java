/*
 * Loads images into Fresco SimpleDraweeViews and builds Fresco URIs for app resources and assets.
 * The loader installs a controller whose listener, once the final image arrives, passes its info
 * to an optional callback and then sets the view's aspect ratio from the image's size.
 */
package com.brirerel.rongledai.utils;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class FrescoHelper {

    /**
     * Shorthand with FIT_XY scaling and no callback.
     */
    public static SimpleDraweeView loadImage(SimpleDraweeView simpleDraweeView, Uri uri) {
        return loadImage(simpleDraweeView, uri, ImageView.ScaleType.FIT_XY, null);
    }


    /**
     * @param simpleDraweeView simpleDraweeView
     * @param uri              uri
     * @param scaleType        ImageView.ScaleType
     * @param listener         listener
     * @return SimpleDraweeView
     */
    public static SimpleDraweeView loadImage(final SimpleDraweeView simpleDraweeView, Uri uri, ImageView.ScaleType scaleType, final MyControllerListener listener) {
        // A view with no layout params yet gets MATCH_PARENT width and height.
        if (simpleDraweeView.getLayoutParams() == null) {
            simpleDraweeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        simpleDraweeView.setScaleType(scaleType);


        BaseControllerListener<ImageInfo> controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, @Nullable final ImageInfo imageInfo, @Nullable Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                // Without image info there is nothing to report or size by, so both the callback
                // and the aspect change are skipped.
                if (imageInfo == null) {
                    return;
                }
                if (listener != null) {
                    listener.onImageInfo(imageInfo);
                }
                // Width over height, e.g. a 1200x600 image gives 2.0.
                simpleDraweeView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
            }
        };


        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();

        // ResizeOptions of 800x800 bound the size the image is decoded at.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(800, 800)).build();

        // setImageRequest comes after setUri and replaces the request built from the URI, so the
        // resized request is the one loaded; animated images start playing on their own.
        simpleDraweeView.setController(Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .setImageRequest(imageRequest)
                .build());
        return simpleDraweeView;
    }

    /**
     * 获取本地资源图片的uri
     *
     * @param context  context
     * @param localRes 本地资源
     * @return uri
     */
    public static Uri getUriFromRes(Context context, int localRes) {
        return Uri.parse("res://" + context.getPackageName() + "/" + localRes);
    }

    /**
     * 获取Assets目录下的图片
     *
     * @param context context
     * @param asset   assets图片路径
     * @return uri
     */
    public static Uri getUriFromAssets(Context context, String asset) {
        return Uri.parse("asset:///" + asset);
    }

    /**
     * Called with the final image's info, only when it is non-null, before the view's aspect ratio
     * changes.
     */
    public interface MyControllerListener {
        void onImageInfo(@Nullable ImageInfo imageInfo);
    }

}
