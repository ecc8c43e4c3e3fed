package com.elberex.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes cached image bytes.
 */
public class ResPool {

    public static Bitmap BitmapWithBytes(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
