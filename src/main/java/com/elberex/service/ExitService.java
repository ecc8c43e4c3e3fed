package com.elberex.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.WebTool;

import java.util.HashMap;

/**
 * On exit, reports device identifiers, location and a closing activity track to the server. It
 * stops itself once the post completes.
 */
public class ExitService extends Service implements TaskListener {

	private TelephonyManager tManager = null;
	private TaskManager _taskManager = null;
	private String TAG = "ExitService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate: ");
	}

	@Override
	@Deprecated
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.e(TAG, "onStart: ");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String activity_point = intent.getStringExtra("activity_point");
		long time = intent.getLongExtra("time", 0);
		String szIMEI = intent.getStringExtra("szIMEI");
		String szIMSI = intent.getStringExtra("szIMSI");
		String szUUID = intent.getStringExtra("szUUID");
		String szICCID = intent.getStringExtra("szICCID");
		String latitude = intent.getStringExtra("latitude");
		String longitude = intent.getStringExtra("longitude");
		String phone = intent.getStringExtra("phone");
		long currentTimeMillis = System.currentTimeMillis();
		// time is expected in seconds. For example, time 1000 with a clock of 1,060,000 ms gives a
		// duration of 60.
		long duration = currentTimeMillis / 1000 - time;
		tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		_taskManager = new TaskManager(this);
		// activity_point must not be null. When it is empty nothing is posted, and since only
		// taskComplete calls stopSelf, the service keeps running.
		if (activity_point.length() > 0) {
			// For example, "a" ending at 1060 s with duration 60 becomes
			// "a)|end@1060^duration=60".
			String strPoint = activity_point + ")|end@"
					+ System.currentTimeMillis() / 1000 + "^duration="
					+ duration;

			_taskManager.getContent("close", szUUID, Build.BRAND, "android",
					Build.VERSION.RELEASE, getLocalMacAddressFromWifiInfo(this),
					getBluetoothAdapter(), Settings.Secure.getString(
							getContentResolver(), Settings.Secure.ANDROID_ID), szIMEI,
					szIMSI,
					szICCID,
					AndroidTool.getChannelCode(), 
					latitude,
					longitude,
					phone,
					strPoint);
		}
		// Not restarted if the process is killed before the post finishes.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "service+已经被销毁");
		super.onDestroy();
	}

	@Override
	public String taskWorking(String[] parms) {
		// The order of parms must match the getContent arguments above: index 0 is the command and
		// 1 to 15 are the fields.
		String data = null;
		/* 采集信息 */
		if (parms[0].equals("close")) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("uuid", parms[1]);
			hashMap.put("vendor", parms[2]);
			hashMap.put("platform", parms[3]); // opearSys
			hashMap.put("os", parms[4]);
			hashMap.put("mac_addr", parms[5]);
			hashMap.put("bt_addr", parms[6]);
			hashMap.put("serial_num", parms[7]); // androiId
			hashMap.put("imei", parms[8]); // deiceId
			hashMap.put("imsi", parms[9]); // subScriberId
			hashMap.put("iccid", parms[10]);
			hashMap.put("channel", parms[11]);
			hashMap.put("lat", parms[12]); // 纬度
			hashMap.put("lng", parms[13]); // 经度
			hashMap.put("phone", parms[14]);
			hashMap.put("track", parms[15]);
			data = WebTool.post(
					"https://www.service.example/api/v1/utilities/endup.json?", hashMap);
		} else {
			// Any other command posts nothing and returns null.
			data = null;
		}
			return data;
	}

	@Override
	public void taskComplete(String data, String[] parms) {

			// Stops whether or not the post succeeded.
			stopSelf();

	}

	/* 获取蓝牙信息 */
	@SuppressWarnings("unused")
	private String getBluetoothAdapter() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// Null on devices without Bluetooth.
		if (mBluetoothAdapter == null) {
			return null;
		}
		return mBluetoothAdapter.getAddress();
	}

	/* 查询运营商信息 */
	@SuppressWarnings("unused")
	private String getNetworkOperatorName() {
		return tManager.getNetworkOperatorName();
	}

	public static String getLocalMacAddressFromWifiInfo(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
}
