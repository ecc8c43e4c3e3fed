// Stands in for the JPush SDK's JPushInterface. The push servers can't be had: the stand-in hands out a registration
// id for this install, as the push service would, and sends no push. A tap on a notification reaches the app's
// receiver as an ACTION_NOTIFICATION_OPENED intent carrying the push's JSON under EXTRA_EXTRA.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	/** Made once per install and kept in the app's preferences. */
	public static synchronized String getRegistrationID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
		String id = prefs.getString("registration_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
			prefs.edit().putString("registration_id", id).commit();
		}
		return id;
	}

	/** The push service's usage statistics; none are kept. */
	public static void onResume(Context context) {
	}

	/** The push service's usage statistics; none are kept. */
	public static void onPause(Context context) {
	}
}
