package com.elberex.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.elberex.utility.MD5Tool;
import com.elberex.view.CircleTransform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Loads an image on the calling thread: from the disk cache if there, else downloaded into it.
 * Cache files are named by the digest of the URL's path and query, as DelayedImageView reads them.
 */
public class LoadImageTask {

    private File cacheDir;
    private Context context;

    public LoadImageTask(File cacheDir, Context context) {
        this.cacheDir = cacheDir;
        this.context = context;
    }

    public Drawable doTask(URL url) {
        return doTask(url, false);
    }

    /** Returns null when the image cannot be had; round crops it to a circle. */
    public Drawable doTask(URL url, boolean round) {
        File file = new File(cacheDir, MD5Tool.MD5Encode(url.getFile()));
        try {
            if (!file.canRead()) {
                File tmp = new File(cacheDir, file.getName() + ".tmp");
                InputStream in = url.openStream();
                try {
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; )
                            out.write(buf, 0, n);
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    tmp.delete();
                    throw e;
                } finally {
                    in.close();
                }
                tmp.renameTo(file);
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap == null)
                return null;
            if (round)
                bitmap = new CircleTransform().transform(bitmap);
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
