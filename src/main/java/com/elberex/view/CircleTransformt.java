package com.elberex.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops an image to a circle of the requested size (avatars).
 */
public class CircleTransformt extends BitmapTransformation {

    public CircleTransformt(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(Math.min(outWidth, outHeight), Math.min(toTransform.getWidth(), toTransform.getHeight()));
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null)
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        else
            result.eraseColor(0);
        CircleTransform.drawRound(toTransform, result, size / 2f);
        return result;
    }

    @Override
    public String getId() {
        return "CircleTransformt";
    }
}
