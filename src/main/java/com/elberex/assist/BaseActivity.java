package com.elberex.assist;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.PermissionsListener;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Base of the app's screens: request forwarding to a TaskManager (as PersonFrament does for
 * fragments), a handler that hands messages to handleMsg, the top bar of base_activity around the
 * screen's own layout, the progress and alert dialogs, and a few helpers. The top bar is hidden
 * for screens that set none of it in onCreate.
 */
public class BaseActivity extends FragmentActivity {
	/** The what of the message sent to handleMsg when the phone is shaken after registerShake. */
	public static final int MSG_SHAKE = 0x5348;
	private static final int REQUEST_PERMISSIONS = 0x7e1;

	private TaskManager _taskManager;

	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg);
		}
	};

	private View topBar;
	private TextView topbarTitle;
	private Button topbarLeft, topbarRight, topbarDelete;
	private boolean topbarUsed;
	private Dialog progressDlg, alertDlg;
	private PermissionsListener permissionsListener;
	private SensorEventListener shakeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainApplication.getInstance().addComponent(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.base_activity);
		topBar = findViewById(R.id.top_bar);
		topBar.setBackgroundResource(R.color.topbar_bg);
		topbarTitle = (TextView) findViewById(R.id.topbar_title_text);
		topbarLeft = (Button) findViewById(R.id.topbar_left_btn);
		topbarRight = (Button) findViewById(R.id.topbar_right_btn);
		topbarDelete = (Button) findViewById(R.id.topbar_delete_btn);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.base_content), true);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (topBar != null && !topbarUsed) {
			topBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (_taskManager != null) {
			_taskManager.release();
		}
		removeAlertDlg();
		removeProgressDlg();
		if (shakeListener != null) {
			((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(shakeListener);
		}
		MainApplication.getInstance().deleteComponent(this);
	}

	/** Subclasses override this to handle what is sent to mHandler. */
	public void handleMsg(Message msg) {
	}

	// ---- requests, as in PersonFrament

	public void setAsyncListener(TaskListener taskListener) {
		_taskManager = new TaskManager(taskListener);
	}

	public void getContent(String... params) {
		if (_taskManager != null) {
			_taskManager.getContent(params);
		}
	}

	public void getCache(String... params) {
		if (_taskManager != null) {
			_taskManager.getCache(params);
		}
	}

	public void getCacheRefresh(String... params) {
		if (_taskManager != null) {
			_taskManager.getCacheRefresh(params);
		}
	}

	public void updateCache(String... params) {
		if (_taskManager != null) {
			_taskManager.updateCache(params);
		}
	}

	public void updateCacheRefresh(String... params) {
		if (_taskManager != null) {
			_taskManager.updateCacheRefresh(params);
		}
	}

	// ---- top bar

	public void setTopbarTitle(String title, View.OnClickListener l) {
		topbarUsed = true;
		topbarTitle.setText(title);
		topbarTitle.setOnClickListener(l);
	}

	public void setTopbarTitle(int titleRes, View.OnClickListener l) {
		setTopbarTitle(getString(titleRes), l);
	}

	/** Left button; iconRes or textRes 0 means none. */
	public void setTopbarLeftbtn(int iconRes, int textRes, View.OnClickListener l) {
		setTopbarButton(topbarLeft, iconRes, textRes, l);
	}

	/** Right button; iconRes or textRes 0 means none. */
	public void setTopbarRightbtn(int iconRes, int textRes, View.OnClickListener l) {
		setTopbarButton(topbarRight, iconRes, textRes, l);
	}

	public void setTopbarLeftBackBtn() {
		setTopbarLeftbtn(R.drawable.topbar_back_select, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void showTopbarLeftbtn(boolean show) {
		topbarUsed = true;
		topbarLeft.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showTopbarRightbtn(boolean show) {
		topbarUsed = true;
		topbarRight.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public Button getTopbarDelete() {
		topbarUsed = true;
		return topbarDelete;
	}

	private void setTopbarButton(Button btn, int iconRes, int textRes, View.OnClickListener l) {
		topbarUsed = true;
		btn.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
		btn.setText(textRes != 0 ? getString(textRes) : "");
		btn.setOnClickListener(l);
		btn.setVisibility(View.VISIBLE);
	}

	public void setStatusBarColor(int colorRes) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(colorRes);
		}
	}

	// ---- dialogs and toasts

	public void showProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing()) {
			return;
		}
		progressDlg = new Dialog(this, R.style.core_dialog);
		progressDlg.setContentView(R.layout.dialog_progress);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.show();
	}

	public void removeProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.dismiss();
		}
		progressDlg = null;
	}

	/**
	 * A dialog with message and one or two buttons (cancelTextRes 0 leaves the cancel button out).
	 * A button with a listener only calls it, so the listener closes the dialog with
	 * removeAlertDlg(); a button without one closes the dialog.
	 */
	public void showAlertDlg(String message, int okTextRes, View.OnClickListener ok,
			int cancelTextRes, View.OnClickListener cancel, boolean cancelable) {
		removeAlertDlg();
		alertDlg = new Dialog(this, R.style.core_dialog);
		alertDlg.setContentView(R.layout.dialog_alert);
		((TextView) alertDlg.findViewById(R.id.alert_message_text)).setText(message);
		setAlertButton((Button) alertDlg.findViewById(R.id.alert_ok_btn), okTextRes, ok);
		Button cancelBtn = (Button) alertDlg.findViewById(R.id.alert_cancel_btn);
		if (cancelTextRes == 0) {
			cancelBtn.setVisibility(View.GONE);
			alertDlg.findViewById(R.id.alert_btn_line).setVisibility(View.GONE);
		} else {
			setAlertButton(cancelBtn, cancelTextRes, cancel);
		}
		alertDlg.setCancelable(cancelable);
		alertDlg.show();
	}

	private void setAlertButton(Button btn, int textRes, final View.OnClickListener l) {
		btn.setText(textRes);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (l != null) {
					l.onClick(v);
				} else {
					removeAlertDlg();
				}
			}
		});
	}

	public void removeAlertDlg() {
		if (alertDlg != null && alertDlg.isShowing()) {
			alertDlg.dismiss();
		}
		alertDlg = null;
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	// ---- helpers

	public void hideSoftInput(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public boolean isNetworkAvailable(Context context) {
		return AndroidTool.isNetworkAvailable(context);
	}

	/** A stable id of this device, made from its ANDROID_ID. */
	public String getMyUUID() {
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString();
	}

	/**
	 * Asks for the permissions not yet granted and answers through listener: onGranted when all
	 * are granted, otherwise onDenied with the denied ones.
	 */
	public void requestPermissions(String[] permissions, PermissionsListener listener) {
		List<String> missing = new ArrayList<String>();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		if (missing.isEmpty()) {
			listener.onGranted();
			return;
		}
		permissionsListener = listener;
		ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), REQUEST_PERMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != REQUEST_PERMISSIONS || permissionsListener == null || grantResults.length == 0) {
			return;
		}
		PermissionsListener listener = permissionsListener;
		permissionsListener = null;
		List<String> denied = new ArrayList<String>();
		boolean neverAsk = false;
		for (int i = 0; i < permissions.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				denied.add(permissions[i]);
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
					neverAsk = true;
				}
			}
		}
		if (denied.isEmpty()) {
			listener.onGranted();
		} else {
			listener.onDenied(denied, neverAsk);
		}
	}

	/** From now until the screen closes, a shake sends MSG_SHAKE to handleMsg. */
	public void registerShake() {
		if (shakeListener != null) {
			return;
		}
		SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		shakeListener = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent event) {
				float x = event.values[0], y = event.values[1], z = event.values[2];
				// Well above gravity (9.8) on any axis counts as a shake.
				if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
					mHandler.sendEmptyMessage(MSG_SHAKE);
				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		sm.registerListener(shakeListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}
}
