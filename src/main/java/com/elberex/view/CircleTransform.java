package com.elberex.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops the centre square of an image to a circle (avatars).
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        drawRound(source, result, size / 2f);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "circle";
    }

    /**
     * Draws the centre of source, scaled to cover out, into out with corners of the given radius
     * (half the side gives a circle).
     */
    static void drawRound(Bitmap source, Bitmap out, float radius) {
        float scale = Math.max((float) out.getWidth() / source.getWidth(), (float) out.getHeight() / source.getHeight());
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postTranslate((out.getWidth() - source.getWidth() * scale) / 2, (out.getHeight() - source.getHeight() * scale) / 2);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(m);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        new Canvas(out).drawRoundRect(new RectF(0, 0, out.getWidth(), out.getHeight()), radius, radius, paint);
    }
}
