package com.synera.android.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.synera.android.Utils.FrescoUtils;

/**
 * Fresco image view that takes the aspect ratio of the image it loads, so with one fixed side the
 * other side wraps the image. Images skip Fresco's disk cache unless setDiskCache(true) is called.
 */
public class WrapContentDraweeView extends SimpleDraweeView {

    private static final String TAG = WrapContentDraweeView.class.getSimpleName();

    private String mCallingClass;
    private boolean mDiskCache = false;
    private boolean mResizeView = true;

    /**
     * Resizes on the intermediate and the final image and reports failures with the calling class.
     */
    private final BaseControllerListener<ImageInfo> mControllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
            updateViewSize(imageInfo);
        }

        @Override
        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
            updateViewSize(imageInfo);
        }

        @Override
        public void onFailure(String id, Throwable throwable) {
            // Reported under the calling class, so failures group by screen.
            FrescoUtils.getControllerListener(mCallingClass != null ? mCallingClass : TAG).onFailure(id, throwable);
        }
    };

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Names the screen or adapter showing the image; it is the request's caller context and the tag
     * image failures are reported under.
     */
    public void setCallingClass(String callingClass) {
        mCallingClass = callingClass;
    }

    /**
     * Applies to images set after this call.
     */
    public void setDiskCache(boolean diskCache) {
        mDiskCache = diskCache;
    }

    /**
     * False keeps the size (and aspect ratio) the layout gives the view.
     */
    public void setResizeView(boolean resizeView) {
        mResizeView = resizeView;
    }

    /**
     * Every setImageURI overload ends here. A null uri clears the image.
     */
    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        ImageRequestBuilder requestBuilder = null;
        if (uri != null) {
            requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true);
            if (!mDiskCache) {
                requestBuilder.disableDiskCache();
            }
        }
        setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(requestBuilder != null ? requestBuilder.build() : null)
                .setCallerContext(callerContext != null ? callerContext : mCallingClass)
                // Null while the super constructor sets an image from XML attributes.
                .setControllerListener(mControllerListener)
                .setOldController(getController())
                .build());
    }

    private void updateViewSize(ImageInfo imageInfo) {
        if (mResizeView && imageInfo != null && imageInfo.getWidth() > 0 && imageInfo.getHeight() > 0) {
            setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }
}
