package com.elberex.utility;

import android.os.Handler;
import android.os.Looper;

import com.elberex.database.SuberDao;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs listener.taskWorking(params) on a background thread, one request after another, and hands
 * the result to listener.taskComplete(result, params) on the main thread. The cache variants keep
 * accepted answers (code 0) in SuberDao's networkdata table, keyed by the params.
 */
public class TaskManager {
	private final TaskListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ThreadPoolExecutor executor;
	private volatile boolean released;

	public TaskManager(TaskListener listener) {
		this.listener = listener;
		executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
	}

	/** Network only. */
	public void getContent(String... params) {
		submit(params, false, false, false, true);
	}

	/** The cached result if there is one, otherwise the network result, which is cached. */
	public void getCache(String... params) {
		submit(params, true, true, true, true);
	}

	/** The cached result at once if there is one, then the network result, which is cached. */
	public void getCacheRefresh(String... params) {
		submit(params, true, false, true, true);
	}

	/** Fetches and caches without calling taskComplete. */
	public void updateCache(String... params) {
		submit(params, false, false, true, false);
	}

	/** Fetches, caches and delivers. */
	public void updateCacheRefresh(String... params) {
		submit(params, false, false, true, true);
	}

	/** Drops queued work, interrupts the running request and delivers nothing more. */
	public void release() {
		released = true;
		executor.shutdownNow();
	}

	private void submit(final String[] params, final boolean readCache, final boolean cacheFirst,
			final boolean writeCache, final boolean deliver) {
		if (released) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String key = Arrays.toString(params);
				if (readCache) {
					String cached = SuberDao.getInstance().getNetworkData(key);
					if (cached != null) {
						complete(cached, params);
						if (cacheFirst) {
							return;
						}
					}
				}
				if (released) {
					return;
				}
				String result = listener.taskWorking(params);
				if (writeCache && accepted(result)) {
					SuberDao.getInstance().replaceNetworkData(key, result);
				}
				if (deliver) {
					complete(result, params);
				}
			}
		});
	}

	/** A refusal (e.g. 401) is not kept, or every later cached read would repeat it. */
	private static boolean accepted(String result) {
		try {
			return result != null && new JSONObject(result).optInt("code", -1) == 0;
		} catch (JSONException e) {
			return false;
		}
	}

	private void complete(final String result, final String[] params) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!released) {
					listener.taskComplete(result, params);
				}
			}
		});
	}
}
