/*
 * Scales a bitmap down to fit within a maximum width and height, keeping its aspect ratio, and can
 * rotate it in the same pass; when neither scaling nor rotation is needed, the input bitmap itself
 * is returned, not a copy.
 */
package com.synera.android.Utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {
    public static Bitmap resizeBitmap(Bitmap bmp, int maxWidth, int maxHeight) throws OutOfMemoryError {
        return resizeBitmap(bmp, maxWidth, maxHeight, 0);
    }

    public static Bitmap resizeBitmap(Bitmap bmp, int maxWidth, int maxHeight, int angle) throws OutOfMemoryError  {
        int srcHeight = bmp.getHeight();
        int srcWidth = bmp.getWidth();
        Bitmap result;

        int newHeight;
        int newWidth;
        // A quarter-turn swaps the sides, so the bounds are swapped to compare against the
        // source's unrotated sides: with 800x1200 limits and angle 90 the source must fit 1200
        // wide by 800 high.
        if(angle == 90 || angle == 270) {
            int tmpMaxHeight = maxHeight;
            maxHeight = maxWidth;
            maxWidth = tmpMaxHeight;
        }
        boolean resized = false;
        if(srcWidth <= maxWidth && srcHeight <= maxHeight) {
            newHeight = srcHeight;
            newWidth = srcWidth;
        } else if((long)srcWidth * maxHeight <= (long)srcHeight * maxWidth) {
            newHeight = maxHeight;
            newWidth = (int)((float)srcWidth * ((float)maxHeight / (float)srcHeight));
            resized = true;
        } else {
            newWidth = maxWidth;
            newHeight = (int)((float)srcHeight * ((float)maxWidth / (float)srcWidth));
            resized = true;
        }

        if(!resized && angle == 0) {
            result = bmp;
        } else {
            if(angle == 0) {
                result = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
            } else {
                Matrix matrix = new Matrix();
                // Scaling is applied before rotation, and the filter flag smooths the resampling;
                // createBitmap sizes the output to the rotated bounds.
                matrix.postScale((float)newWidth / (float)srcWidth, (float)newHeight / (float)srcHeight);
                matrix.postRotate((float)angle);
                result = Bitmap.createBitmap(bmp, 0, 0, srcWidth, srcHeight, matrix, true);
            }
        }

        return result;
    }
}
