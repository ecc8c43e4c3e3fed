package com.elberex.view;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of an image and rounds its corners (a
 * sixth of the side), for avatars and permission icons in lists.
 */
public class RoundTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        CircleTransform.drawRound(source, result, size / 6f);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "round";
    }
}
