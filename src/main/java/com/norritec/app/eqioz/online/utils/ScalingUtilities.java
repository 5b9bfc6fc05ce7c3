package com.norritec.app.eqioz.online.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales images to a wanted size, keeping their aspect ratio.
 */
public class ScalingUtilities {

    /** How an image is brought to a wanted size. */
    public enum ScalingLogic {
        /** The whole image fits inside the wanted size. */
        FIT
    }

    /**
     * Decodes the image file at path, subsampled as far as it stays at least as large as its fit
     * into dstWidth x dstHeight. Null when the file is no image.
     */
    public static Bitmap decodeFile(String path, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            float scale = fitScale(options.outWidth, options.outHeight, dstWidth, dstHeight);
            while (scale * options.inSampleSize * 2 <= 1f) {
                options.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** A new bitmap of the image scaled to fit inside dstWidth x dstHeight. */
    public static Bitmap createScaledBitmap(Bitmap bitmap, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        float scale = fitScale(bitmap.getWidth(), bitmap.getHeight(), dstWidth, dstHeight);
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static float fitScale(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
        return Math.min((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
    }
}
