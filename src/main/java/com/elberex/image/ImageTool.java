package com.elberex.image;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.elberex.assist.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reads bitmaps from files and saves them as JPEG files, to the app's cache or to the album.
 */
public class ImageTool {

    public static Bitmap getBitmapFromFile(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the file with its longer side at most maxSize pixels; 0 or less means full size.
     */
    public static Bitmap getBitmapFromFile(String path, double maxSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int longer = Math.max(opts.outWidth, opts.outHeight);
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = 1;
        while (maxSize > 0 && longer / (opts.inSampleSize * 2) >= maxSize)
            opts.inSampleSize *= 2;
        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
        if (bitmap == null || maxSize <= 0)
            return bitmap;
        double scale = maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1)
            return bitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) Math.round(bitmap.getWidth() * scale),
                (int) Math.round(bitmap.getHeight() * scale), true);
        if (scaled != bitmap)
            bitmap.recycle();
        return scaled;
    }

    public static void removeBitmapFromFile(String path) {
        new File(path).delete();
    }

    /**
     * Saves the bitmap as a JPEG file in the app's cache (quality 70 when compressed, else 100)
     * and returns its path, or null if it could not be written.
     */
    public static String saveCamera(Bitmap bitmap, boolean compress) {
        File dir = new File(MainApplication.GetAppContext().getCacheDir(), "photo");
        dir.mkdirs();
        try {
            File file = File.createTempFile("img", ".jpg", dir);
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 70 : 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves the bitmap as a JPEG into the device's photo album and returns its content address,
     * or null when there is no bitmap or the album refuses it.
     */
    public static String savePhoto(Bitmap bitmap, boolean compress, Context context) {
        if (bitmap == null)
            return null;
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                return null;
            OutputStream out = resolver.openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, compress ? 70 : 100, out);
            out.close();
            return uri.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
