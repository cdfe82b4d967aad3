/*
 * Turns an image file into a JPEG byte array small enough for a size limit. compressToBytes
 * decodes a subsampled bitmap, shrinks it with scaleBitmap to fit 150 by 150, then loops over JPEG
 * qualities and halvings until the output fits.
 */
package com.dorritix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Bitmap helpers for sharing: thumbnails and size limits.
 */
public class ImageUtils {

    // Longest side of a share thumbnail, in pixels
    private static final int THUMB_SIZE = 150;

    /**
     * Reads the image at path and returns a JPEG thumbnail of at most maxKb kilobytes: the quality
     * is lowered first, then the size halved, until it fits.
     *
     * @throws IOException when the file cannot be read as an image
     */
    public static byte[] compressToBytes(String path, long maxKb) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new FileNotFoundException("No image file: " + path);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the width and height without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // The sample is doubled while both sides stay at least 150 after the next halving. For
        // example, 4000 by 3000 gives 16, decoding at about 250 by 187.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image: " + path);
        }
        Bitmap thumb = scaleBitmap(THUMB_SIZE, THUMB_SIZE, bitmap);
        // The source is recycled only when scaleBitmap made a new bitmap. It returns the same
        // object when the bitmap already fits.
        if (thumb != bitmap) {
            bitmap.recycle();
            bitmap = thumb;
        }

        long maxBytes = maxKb * 1024;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            while (true) {
                // Tries qualities 90, 70, 50, 30 and 10 in turn and keeps the first that fits. For
                // example, maxKb 32 allows 32768 bytes.
                for (int quality = 90; quality >= 10; quality -= 20) {
                    out.reset();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    if (out.size() <= maxBytes) {
                        return out.toByteArray();
                    }
                }
                // A 1-pixel side cannot be halved, so the quality-10 output is returned even if it
                // is over the limit. With maxKb 0 nothing fits, and the loop always ends here.
                if (bitmap.getWidth() <= 1 || bitmap.getHeight() <= 1) {
                    return out.toByteArray();
                }
                Bitmap smaller = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
                        Math.max(1, bitmap.getHeight() / 2), true);
                // The old bitmap is recycled as soon as its smaller copy exists. The finally block
                // recycles whichever bitmap is current when the method returns.
                bitmap.recycle();
                bitmap = smaller;
            }
        } finally {
            bitmap.recycle();
        }
    }

    /**
     * Scales the bitmap down to fit maxWidth x maxHeight, keeping its proportions. A bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap scaleBitmap(float maxWidth, float maxHeight, Bitmap src) {
        // The smaller ratio keeps both sides within the box. For example, 300 by 200 into 150 by
        // 150 gives min(0.5, 0.75) = 0.5, which is 150 by 100.
        float scale = Math.min(maxWidth / src.getWidth(), maxHeight / src.getHeight());
        if (scale >= 1f) {
            return src;
        }
        // max(1, …) keeps a very thin image from rounding a side to 0, which createScaledBitmap
        // rejects.
        int width = Math.max(1, Math.round(src.getWidth() * scale));
        int height = Math.max(1, Math.round(src.getHeight() * scale));
        return Bitmap.createScaledBitmap(src, width, height, true);
    }
}
