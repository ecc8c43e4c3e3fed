package com.elberex.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.elberex.assist.BuildConfig;
import com.elberex.assist.LoginActivity;
import com.elberex.assist.MainApplication;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App-wide static helpers: the server reply filter, input checks, statistics, folders and times.
 */
public class AndroidTool {
	/** Server code for a login that is no longer valid. */
	public static final int CODE_UNAUTHORIZED = 401;

	/**
	 * Unwraps a {code, msg, data} reply: returns data as text when code is 0. Otherwise shows msg,
	 * logs out on CODE_UNAUTHORIZED, and returns null; no reply gives null too.
	 */
	public static String respeons(Context context, String response) {
		if (response == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(response);
			int code = obj.optInt("code", -1);
			if (code == 0) {
				return obj.optString("data");
			}
			String msg = obj.optString("msg");
			if (code == CODE_UNAUTHORIZED) {
				logout(context, msg);
			} else if (msg.length() > 0) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Shows why, clears the stored login and opens the login screen. */
	public static void logout(Context context, String message) {
		if (message != null && message.length() > 0) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		SharedData.getInstance().logout();
		Intent intent = new Intent(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Click statistics. */
	public static void isAddLine(String event) {
		MobclickAgent.onEvent(MainApplication.GetAppContext(), event);
	}

	/** Page-visit statistics. */
	public static void isAddTime(String page) {
		MobclickAgent.onEvent(MainApplication.GetAppContext(), "page", page);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isMobileNO(String s) {
		return s.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String s) {
		return s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** Login password: letters and digits only. */
	public static boolean isPwd(String s) {
		return s.matches("[A-Za-z0-9]+");
	}

	/** Withdrawal password: digits only. */
	public static boolean isPayPwd(String s) {
		return s.matches("\\d+");
	}

	/** Whether the text reads as a number, e.g. a typed amount. */
	public static boolean isNumber(String s) {
		try {
			Float.valueOf(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Compares two dotted versions part by part as numbers, so 1.10 is newer than 1.9. Versions
	 * with a part that is not a number are compared as text.
	 */
	public static int compareVersion(String a, String b) {
		try {
			String[] pa = a.split("\\.");
			String[] pb = b.split("\\.");
			for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
				int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
				int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
				if (x != y) {
					return x < y ? -1 : 1;
				}
			}
			return 0;
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}

	public static String getVersion() {
		return BuildConfig.VERSION_NAME;
	}

	public static String getChannelCode() {
		return BuildConfig.FLAVOR;
	}

	public static String getImageUUID() {
		return UUID.randomUUID().toString();
	}

	/** Day number since 1970-01-01 of a calendar date (month from 1), for comparing dates. */
	public static int dayNumber(int year, int month, int day) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year, month - 1, day);
		return (int) (c.getTimeInMillis() / 86400000L);
	}

	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** Age of a time in seconds, e.g. "2小时前". */
	public static String settime(long seconds) {
		long s = System.currentTimeMillis() / 1000 - seconds;
		if (s < 60) {
			return s + "秒前";
		} else if (s < 60 * 60) {
			return s / 60 + "分前";
		} else if (s < 60 * 60 * 24) {
			return s / 3600 + "小时前";
		}
		return s / 3600 / 24 + "天前";
	}

	/** The day of a time in seconds, "yyyy-MM-dd". */
	public static String settime2(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000));
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static File GetImageCacheDir() {
		Context context = MainApplication.GetAppContext();
		File base = context.getExternalCacheDir();
		File dir = new File(base != null ? base : context.getCacheDir(), "images");
		dir.mkdirs();
		return dir;
	}

	public static File GetWebViewCacheDir() {
		File dir = new File(MainApplication.GetAppContext().getCacheDir(), "WebView");
		dir.mkdirs();
		return dir;
	}

	/** Folder for camera pictures. */
	public static String getAlbumDir() {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** A picture of the activity's window. */
	public static Bitmap myShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
