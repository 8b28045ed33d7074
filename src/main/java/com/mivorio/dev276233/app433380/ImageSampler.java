/*
 * Decodes a drawable resource into an ImageView at a reduced size, so that neither side exceeds
 * 1024 pixels or the device texture limit held in the static fields. loadBitmapInto first reads
 * only the image bounds, then asks computeSampleSize for a power-of-two divisor, then decodes the
 * pixels with that divisor. The texture fields are shared, package-visible state that is read on
 * each call.
 */
package com.mivorio.dev276233.app433380;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageSampler {

    // ==========================================================================================
    // Data
    // ==========================================================================================

    // Maximum texture size of the device; 1024 is used while a value is not set.
    static int maxTextureWidth;
    static int maxTextureHeight;

    // ==========================================================================================
    // Private
    // ==========================================================================================

    private static int computeSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        // Raw height and width of image
        int h = options.outHeight;
        int w = options.outWidth;
        // A field value of zero or below counts as unset, so each axis falls back to 1024 on its
        // own.
        final int currentMaxTextureSize;
        if (maxTextureWidth > 0)
            currentMaxTextureSize = maxTextureWidth;
        else
            currentMaxTextureSize = 1024;
        final int currentMaxTextureHeight;
        if (maxTextureHeight > 0)
            currentMaxTextureHeight = maxTextureHeight;
        else
            currentMaxTextureHeight = 1024;
        String result = "requested max: " + maxWidth + " x " + maxHeight + "\r\n" +
                "max texture size: " + currentMaxTextureSize + " x " + currentMaxTextureHeight;
        // The requested bounds are clamped to the texture limits, so a request of 2048 on a device
        // with a 1024 limit becomes 1024.
        maxWidth = (maxWidth > currentMaxTextureSize) ? currentMaxTextureSize : maxWidth;
        maxHeight = (maxHeight > currentMaxTextureHeight) ? currentMaxTextureHeight : maxHeight;
        String imageSize = "image is: " + w + " x " + h;
        int inSampleSize = 1;

        // Doubles the divisor until both scaled sides fit; a 3000 x 2000 image with 1024 x 1024
        // bounds goes 1, 2, 4 and returns 4, giving 750 x 500.
        while( (h / inSampleSize) > maxHeight || (w / inSampleSize) > maxWidth )
            inSampleSize *= 2;

        return inSampleSize;
    }

    // ==========================================================================================
    // Public
    // ==========================================================================================

    public static void loadBitmapInto(ImageView mImageView, Resources res, int resId) {
        // A null view returns before any decoding is done.
        if (mImageView == null) {
            return;
        }
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, this call fills outWidth and outHeight without allocating
        // pixels.
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = computeSampleSize(options, 1024, 1024);
        String loadSize = "Using sample size: " + options.inSampleSize;

        // Next we disable it to really read pixels
        options.inJustDecodeBounds = false;
        // The same options object now carries the computed inSampleSize into the real decode.
        Bitmap result = BitmapFactory.decodeResource(res, resId, options);
        // If decoding fails and returns null, the view keeps whatever image it already had.
        if (result != null) {
            String loaded = "Loaded bitmap: " + result;
            mImageView.setImageBitmap(result);
        }
    }
}
