/*
 * Builds Fresco image-loading pieces for drawee views: controllers that load a URI with
 * progressive rendering, listeners that log failed loads, and circular rounding with a white
 * border. Both controller builders pass the view's current controller as the old one and attach a
 * listener built from the caller's tag. On failure, each listener scans the throwable's text for a
 * web address so the debug log and the crash report can name the image that failed. The photo-view
 * listener also passes the loaded image's size to its PhotoDraweeView once the final image is set.
 */
package com.synera.android.Utils;

import android.graphics.drawable.Animatable;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.synera.android.Synera;
import com.synera.android.managers.CrashReportManager;
import com.synera.android.sharedresources.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.relex.photodraweeview.PhotoDraweeView;

public class FrescoUtils {
  /**
   * Only onFailure does any work; the other callbacks are empty. TAG prefixes both the debug log
   * line and the crash report message.
   */
  public static ControllerListener getControllerListener(final String TAG){
    return new ControllerListener() {
      @Override
      public void onSubmit(String id, Object callerContext) {
      }

      @Override
      public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
      }

      @Override
      public void onIntermediateImageSet(String id, Object imageInfo) {
      }

      @Override
      public void onIntermediateImageFailed(String id, Throwable throwable) {
      }

      @Override
      public void onFailure(String id, Throwable throwable) {
        // Stays empty when the message holds no address containing http, so the report then ends
        // with an empty image uri.
        String imageURI = "";
        String message = throwable.toString();
        // Matches host-like text: an optional scheme, an optional www, one to four dot-ended
        // labels of at least two characters, a suffix of 2 to 6 letters and an optional path. The
        // pattern is compiled again on each failure.
        Pattern pattern = Pattern.compile("((http:\\/\\/|https:\\/\\/)?(www.)?(([a-zA-Z0-9-]){2,}\\.){1,4}([a-zA-Z]){2,6}(\\/([a-zA-Z-_\\/\\.0-9#:?=&;,]*)?)?)");
        Matcher matcher = pattern.matcher(message);
        // Each match is checked in turn. Matches without http in them, such as a bare host name,
        // are skipped. When several addresses qualify, the last one found is kept.
        while (matcher.find()) {
          String uri = message.substring(matcher.start(), matcher.end());
          if (uri.contains("https") || uri.contains("http")) {
            com.synera.android.sharedresources.Logger.d(TAG, uri);
            imageURI = uri;
          }
        }

        com.synera.android.sharedresources.Logger.d(TAG, "Image load failed " + id + " throwable " + throwable.toString()+" Image URI "+imageURI);
        // Reports every failed load with the throwable, even when no address was found.
        CrashReportManager.logFrescoImageFail(TAG+" : image uri : "+imageURI,throwable);
      }

      @Override
      public void onRelease(String id) {

      }
    };
  }

  /**
   * Each call returns a new circular RoundingParams with a white border of width 5. The colour is
   * read from the application context's resources.
   */
  public static RoundingParams getRoundingParams(){
    RoundingParams roundingParams = RoundingParams.asCircle();
    roundingParams.setRoundAsCircle(true);
    roundingParams.setBorder(Synera.getAppContext().getResources().getColor(android.R.color.white),5);
    return roundingParams;
  }

  /**
   * Progressive rendering lets a progressive JPEG show while it streams in. Passing the view's
   * current controller as the old one lets Fresco reuse it. The caller still has to set the
   * returned controller on the view.
   */
  public static DraweeController getDraweeController(SimpleDraweeView draweeView, Uri imageUri,String TAG){
    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
        .setProgressiveRenderingEnabled(true)
        .build();

    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
        .setImageRequest(request)
        .setOldController(draweeView.getController());
    controllerBuilder.setControllerListener(getControllerListener(TAG));
    return controllerBuilder.build();
  }
  
  /**
   * Uses the same request setup as getDraweeController. The difference is the listener, which
   * passes the image size to the PhotoDraweeView.
   */
  public static DraweeController getPhotoViewDraweeController(PhotoDraweeView draweeView, Uri imageUri,String TAG){
    ImageRequest request = ImageRequestBuilder.newBuilderWithSource(imageUri)
            .setProgressiveRenderingEnabled(true)
            .build();
  
    PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(draweeView.getController());
    controllerBuilder.setControllerListener(getBaseControllerListener(TAG,draweeView));
    return controllerBuilder.build();
  }
  
  /**
   * The listener keeps the view given here. If the view or the image info is null, onFinalImageSet
   * returns without updating anything.
   */
  public static BaseControllerListener getBaseControllerListener(final String TAG, final PhotoDraweeView photoDraweeView){
    return new BaseControllerListener<ImageInfo>() {
      @Override
      public void onFinalImageSet(
              String id,
              ImageInfo imageInfo,
              Animatable anim) {
        super.onFinalImageSet(id, imageInfo, anim);
        if (imageInfo == null || photoDraweeView == null) {
          return;
        }
        // Hands the decoded image's width and height to the zoomable view.
        photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
      }
      
      @Override
      public void onFailure(String id, Throwable throwable) {
        // After the base call, the failure is handled as in getControllerListener: the last
        // address containing http is logged and reported along with the throwable.
        super.onFailure(id, throwable);
        String imageURI = "";
        String message = throwable.toString();
        Pattern pattern = Pattern.compile("((http:\\/\\/|https:\\/\\/)?(www.)?(([a-zA-Z0-9-]){2,}\\.){1,4}([a-zA-Z]){2,6}(\\/([a-zA-Z-_\\/\\.0-9#:?=&;,]*)?)?)");
        Matcher matcher = pattern.matcher(message);
        while (matcher.find()) {
          String uri = message.substring(matcher.start(), matcher.end());
          if (uri.contains("https") || uri.contains("http")) {
            com.synera.android.sharedresources.Logger.d(TAG, uri);
            imageURI = uri;
          }
        }
        
        com.synera.android.sharedresources.Logger.d(TAG, "Image load failed " + id + " throwable " + throwable.toString()+" Image URI "+imageURI);
        CrashReportManager.logFrescoImageFail(TAG+" : image uri : "+imageURI,throwable);
      }
    };
  }
  
  public static void clearMemoryCaches(){
    // clearMemoryCaches empties only the pipeline's memory caches; disk caches are kept.
    Fresco.getImagePipeline().clearMemoryCaches();
  }
}
