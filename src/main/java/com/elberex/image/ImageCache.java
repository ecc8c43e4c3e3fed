/*
 * Loads images for views in the background and delivers each one only while the view still wants
 * that URL. getImage records the latest URL for each view in s_TaskWindow, queues a one-entry
 * request and posts s_Task to s_reqHandler. s_Task drains the queue into one LoadUrlImageTask,
 * which loads each drawable with LoadImageTask and publishes it. onProgressUpdate then sets it on
 * the view; both steps check that s_TaskWindow still maps the view to the same URL, and s_Lock
 * guards the queue and the window throughout.
 */
package com.elberex.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ImageView;

import com.elberex.assist.MainApplication;
import com.elberex.utility.AndroidTool;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReentrantLock;

public class ImageCache
{
	public static final String TAG = ImageCache.class.getSimpleName();
	/**
	 * Pending requests, one view per map, in order of arrival.
	 */
	private static volatile ArrayList<HashMap<ImageView, URL>> s_reqQueue = new ArrayList<>();
	/**
	 * The latest wanted URL for each view; results for any other URL, or for a view that has been
	 * removed, are dropped.
	 */
	private static volatile HashMap<ImageView, URL> s_TaskWindow = new HashMap<>();
	private static ReentrantLock s_Lock = new ReentrantLock();
	/**
	 * Bound to the looper of the thread that first loads this class.
	 */
	private static Handler s_reqHandler = new Handler();
	private static Runnable s_Task = new Runnable()
	{
		@Override
		public void run()
		{
			s_Lock.lock();
			
			if (!s_reqQueue.isEmpty())
			{
				// A single request goes out as it is. Several are merged into one map and sent as
				// one task; a later request for the same view overwrites an earlier one.
				if (s_reqQueue.size() == 1)
				{
					HashMap<ImageView, URL> req = s_reqQueue.remove(0);
					getSingleImage(req);
				}
				else
				{
					HashMap<ImageView, URL> reqs = new HashMap<ImageView, URL>();
					for (HashMap<ImageView, URL> req : s_reqQueue)
					{
						reqs.putAll(req);
					}
					
					s_reqQueue.clear();
					
					getImageSet(reqs);
					
					// Each getImage posts s_Task once, so any posts still pending would find an
					// empty queue; they are removed.
					s_reqHandler.removeCallbacks(s_Task);
				}
			}
			
			s_Lock.unlock();
		}	
	};
	
	public static synchronized void getImage(ImageView image, URL url)
	{
		s_Lock.lock();

		// The view is cleared at once, so it shows nothing until its result arrives.
		image.setImageDrawable(null);
		
		if (url == null)
		{
			// A null URL cancels the view's pending result without queuing anything.
			s_TaskWindow.remove(image);	
		}
		else
		{
			HashMap<ImageView, URL> req = new HashMap<ImageView, URL>();
			req.put(image, url);
			
			s_TaskWindow.put(image, url);
			s_reqQueue.add(req);
			
			s_reqHandler.post(s_Task);
		}
		
		s_Lock.unlock();
	}
	
	private static synchronized void getSingleImage(HashMap<ImageView, URL> req)
	{
		File dir = AndroidTool.GetImageCacheDir();
		Context context = MainApplication.GetAppContext();
		try 
		{
			// A rejected execution drops the request silently, and the view stays blank.
			new LoadUrlImageTask(dir, context).execute(req);
		}
		catch (RejectedExecutionException e)
		{
			
		}
	}
	
	public static synchronized void getImageSet(HashMap<ImageView, URL> imageSet)
	{
		File dir = AndroidTool.GetImageCacheDir();
		Context context = MainApplication.GetAppContext();
		
		try 
		{
			new LoadUrlImageTask(dir, context).execute(imageSet);
		} 
		catch (RejectedExecutionException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Pairs a drawable with the URL it was loaded for, so delivery can check that it still
	 * matches.
	 */
	private static class InfoHolder
	{
		Drawable drawable;
		URL url;
		
		public InfoHolder(Drawable drawable, URL url)
		{
			this.drawable = drawable;
			this.url = url;
		}
	};

	private static class LoadUrlImageTask extends AsyncTask<Map<ImageView, URL>, Map<ImageView, InfoHolder>, Boolean>
	{
		private LoadImageTask m_Task = null;;
		
		public LoadUrlImageTask(File cachedir, Context context)
		{
			m_Task = new LoadImageTask(cachedir, context);
		}

		@Override
		protected Boolean doInBackground(Map<ImageView, URL>... reqs)
		{
			for (Map<ImageView, URL> req : reqs)
			{
				Set<ImageView> imageviews = req.keySet();
				for (ImageView image : imageviews)
				{
					URL url = req.get(image);
					Drawable bitmap = null;
					
					// A RoundImageView target uses the doTask overload that takes true as its
					// second argument.
					if (image instanceof RoundImageView)
					{
						bitmap = m_Task.doTask(url, true);
					}
					else
					{
						bitmap = m_Task.doTask(url);
					}
					
					s_Lock.lock();
					
					try
					{
						// The same check runs again in onProgressUpdate, because getImage may
						// change or remove the view's URL before the update runs on the UI thread.
						if (s_TaskWindow.containsKey(image))
						{
							URL curUrl = s_TaskWindow.get(image);
							if (curUrl.equals(url))
							{
								Map<ImageView, InfoHolder> progress = new HashMap<ImageView, InfoHolder>();
								InfoHolder holder = new InfoHolder(bitmap, url);
								progress.put(image, holder);
								this.publishProgress(progress);
							}
						}
					}
					finally
					{
						s_Lock.unlock();
					}
				}
			}
	
			return true;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		protected void onProgressUpdate(Map<ImageView, InfoHolder>... progress)
		{
			Set<ImageView> keyset = progress[0].keySet();
			
			for (ImageView image : keyset)
			{
				InfoHolder holder = progress[0].get(image);
				Drawable bitmap = holder.drawable;
				URL url = holder.url;
				
				s_Lock.lock();
				
				try
				{
					if (s_TaskWindow.containsKey(image))
					{
						URL curUrl = s_TaskWindow.get(image);
						if (curUrl.equals(url))
						{
							// A failed load leaves the view empty. Either way the view leaves
							// s_TaskWindow, so later duplicate results for it are ignored.
							if (bitmap == null)
							{
								image.setImageDrawable(null);
							}
							else
							{
								image.setImageDrawable(bitmap);
								image.setBackgroundDrawable(null);
							}
							
							s_TaskWindow.remove(image);	
							image.invalidate();
						}
					}
				}
				finally
				{
					s_Lock.unlock();
				}
			}
		}
	}
}
