/*
 * An ImageView that takes its picture from a URI, first from a file in the app's image cache and
 * otherwise through ImageCache. loadImage names the cache file by the MD5 of the URL's file part,
 * decodes it with ResPool and passes it through transformBitmap. transformBitmap scales to the
 * size given through setImageURI(uri, w, h) when both values are positive. Setting any drawable
 * also makes the view visible.
 */
package com.elberex.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elberex.assist.MainApplication;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.MD5Tool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class DelayedImageView extends ImageView
{
	public static String TAG = DelayedImageView.class.getSimpleName();
	private int width = 0;
	private int height = 0;

	public DelayedImageView(Context context)
	{
		super(context);
		
		init();
	}
	
	public DelayedImageView(Context context, AttributeSet attrs) 
	{
			super(context, attrs);
			init();
	}
	
	public DelayedImageView(Context context, AttributeSet attrs, int defStyle) 
	{
			super(context, attrs, defStyle);
			init();
	}

	private void init()
	{
		// Requests a layout pass when no drawable has been set yet.
		if (getDrawable() == null)
		{
			requestLayout();
		}
	}
	
	@Override
	public void setImageURI(Uri uri)
	{
		loadImage(uri);
	}
	
	/**
	 * The size stays in force for all later loads of this view; 0 for either value keeps the
	 * decoded size.
	 */
	public void setImageURI(Uri uri, int w, int h)
	{
		width = w;
		height = h;
		
		loadImage(uri);
	}

	/**
	 * Copies a cached image into the device's media store under the cache file's name. Here the
	 * file is named by the MD5 of the whole url string, and nothing happens if it can't be read.
	 */
	public void saveImageToAlbum(String url)
	{
		if (url != null)
		{
			File cachefile = new File(AndroidTool.GetImageCacheDir(), MD5Tool.MD5Encode(url));
			if (cachefile != null && cachefile.canRead())
			{
				try 
				{
					MediaStore.Images.Media.insertImage(MainApplication.GetAppContext().getContentResolver(), 
							cachefile.getAbsolutePath(), cachefile.getName(), null);
				} 
				catch (FileNotFoundException e) 
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public synchronized void loadImage(Uri uri)
	{
		// Detaches this view from any pending ImageCache request first, so a download still
		// running for an earlier URI is not shown here.
		ImageCache.getImage(this, null);
		
		if (uri == null)
			return;
		
		// first look for local cache
		File cachefile = null;
		try 
		{
			URL url = new URL(uri.toString());
			// Only the path and query of the URL name the cache file.
			String filename = url.getFile();
			cachefile = new File(AndroidTool.GetImageCacheDir(), MD5Tool.MD5Encode(filename));
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
		
		byte[] bytedata = null;
		
		if (cachefile != null && cachefile.canRead())
		{
			BufferedInputStream is = null;
			try
			{
				// files too large for a byte array fall through to the network load
				if (cachefile.length() <= Integer.MAX_VALUE)
				{
					is = new BufferedInputStream(new FileInputStream(cachefile));
					bytedata = new byte[(int) cachefile.length()];
					is.read(bytedata);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (is != null)
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// If the file could not be read or decoded, control falls through to the network load
			// below.
			if (bytedata != null)
			{
				Bitmap bitmap = null;
				try
				{
					bitmap = ResPool.BitmapWithBytes(bytedata);
				}
				catch (Exception e)
				{
					// do nothing
				}
				
				if (bitmap != null)
				{
					bitmap = transformBitmap(bitmap);
					
					Resources rsc = MainApplication.GetAppContext().getResources();
					
					@SuppressWarnings("deprecation")
					Drawable result = new BitmapDrawable(rsc, bitmap);
					if (result != null)
					{
						this.setImageDrawable(result);
						// Clears any placeholder background and returns, so a cache hit makes no
						// network request.
						this.setBackgroundDrawable(null);
						return;
					}
				}
			}
		}
		
		try 
		{
			// A URI that is not a valid URL leaves the view empty.
			URL url = new URL(uri.toString());
			ImageCache.getImage(this, url);
		} 
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * When scaling yields a new bitmap, the input bitmap is recycled, so callers must use only the
	 * returned one. With 100 and 100 set, every image becomes 100x100 whatever its aspect ratio.
	 */
	protected Bitmap transformBitmap(Bitmap bitmap)
	{
		Bitmap result = bitmap;
		
		if (width > 0 && height > 0)
		{
			result = Bitmap.createScaledBitmap(bitmap, width, height, true);
			if (result != bitmap)
				bitmap.recycle();
		}
		
		return result;
	}
	
	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		
		this.setVisibility(VISIBLE);
	}
}
