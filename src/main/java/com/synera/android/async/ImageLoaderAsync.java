package com.synera.android.async;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads Bitmap and stores in Fresco Cache
 */
public class ImageLoaderAsync extends AsyncTask<String, Void, String> {

    private CacheImageLoader mCacheImageLoader;

    public ImageLoaderAsync(CacheImageLoader cacheImageLoader) {
        mCacheImageLoader = cacheImageLoader;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only params[0] is used, parsed as the image URI. Extra parameters are ignored.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(params[0]))
                        //add other postprocessing and resizing here
                .setAutoRotateEnabled(true)
                .build();

        // This task is passed as the caller context for the fetch.
        DataSource<CloseableReference<CloseableImage>> dataSource =
                Fresco.getImagePipeline().fetchDecodedImage(imageRequest, this);
        // The callbacks do nothing with the result. Subscribing only lets the fetch and decode run
        // through the pipeline.
        DataSubscriber<CloseableReference<CloseableImage>> subscriber = new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // You can use the bitmap in only limited ways
                // No need to do any cleanup.
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                // No cleanup required here.
            }
        };
        // CallerThreadExecutor runs the callbacks on whatever thread delivers the result, not on
        // the main thread.
        dataSource.subscribe(subscriber, CallerThreadExecutor.getInstance());


        // Returns without waiting for the fetch to finish, so the result is always null.
        return null;
    }

    /**
     * onImageLoaded fires once the request is submitted. It fires even if the fetch later fails or
     * has not finished.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (null != mCacheImageLoader) mCacheImageLoader.onImageLoaded();

    }

    /**
     * Listener to notify once the image request has been handed to the pipeline
     */
    public interface CacheImageLoader {
        void onImageLoaded();
    }
}
