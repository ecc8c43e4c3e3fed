/*
 * A startup screen that shows any cached splash image, then either resumes a pending APK update or
 * asks for the phone-state and coarse-location permissions. A grant, or a denial of location
 * alone, sends a startup request carrying the device UUID, channel and version through getContent;
 * taskWorking fetches it and taskComplete stores the splash, share, activity and version data in
 * SharedData. It then offers an update or calls next(), which opens the guide or main screen after
 * two seconds. An update downloads the APK inside taskWorking and reports progress through
 * m_hMsgHandle to showLoadApk, which also starts the installer.
 */
package com.elberex.assist;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.elberex.image.ImageTool;
import com.elberex.service.SplashService;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.PermissionsListener;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.CustomProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends BaseActivity implements TaskListener,
		AMapLocationListener {
	/**
	 * Values of the "state" int in the bundle of an MSG_LOAD_APK message; showLoadApk treats a
	 * missing state as STATE_SUCC.
	 */
	public static final int STATE_SUCC = 2;
	public static final int STATE_NETWORK_ERR = 3;
	public static final int STATE_REPORT_PROGRESS = 4;
	public static final int MSG_LOAD_APK = 5;
	/**
	 * APK address read by dealLoadApk; it comes from the stored download_url in onCreate or from
	 * the server's version block in taskComplete.
	 */
	String updateUrl;
	View progressV;
	/**
	 * Time of the last back press that showed the exit toast; it starts at 0, so the first press
	 * always shows the toast.
	 */
	long exitTime;
	AnimationDrawable animationDrawable;
	CustomProgressBar updateProgress;
	TextView updateText;
	/**
	 * Created in onCreate; its callback sends every message to onHandleMessage, and dealLoadApk
	 * posts progress to it through the target of the message field.
	 */
	protected Handler m_hMsgHandle = null;

	/**
	 * Non-null only when a cached splash file was decoded; next() offers the skip button only in
	 * that case.
	 */
	private Bitmap splashBitmap;
	private String activity_id;
	private String poster_url;
	private String website_url;
	private String is_topbar;
	private String icon_url;
	private static String TAG = HomePageActivity.class.getSimpleName();

	private HomePageActivity mActivity;
	private String[] str;
	/**
	 * Set once a startup request has been sent, so onRestart stops asking for permissions again.
	 */
	private boolean startupRequested;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);

		mActivity = this;

		progressV = findViewById(R.id.progress_v);
		ImageView progressBar = (ImageView) progressV
				.findViewById(R.id.progress);

		updateProgress = (CustomProgressBar) findViewById(R.id.update_progress);
		updateText = (TextView) findViewById(R.id.update_text);


		// Show the cached splash image as the window background
		if (!getIntent().hasExtra("logout")
				&& SharedData.getInstance().getString("splash_url") != null
				&& SharedData.getInstance().getString("splash_url").length() > 0) {
			// Reached only when the launching intent has no logout extra and a non-empty splash
			// path is stored.
			String path = SharedData.getInstance().getString("splash_url");
			// A file that cannot be decoded leaves the default background and splashBitmap null.
			splashBitmap = ImageTool.getBitmapFromFile(path);
			if (splashBitmap != null) {
				@SuppressWarnings("deprecation")
				Drawable dr = new BitmapDrawable(splashBitmap);
				getWindow().setBackgroundDrawable(dr);
			}
		}


		m_hMsgHandle = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return onHandleMessage(msg.what, msg.peekData());
			}
		});


		// Registers this activity so that getContent calls arrive at taskWorking and their results
		// at taskComplete.
		setAsyncListener(this);

		animationDrawable = (AnimationDrawable) progressBar.getDrawable();
		animationDrawable.start();

		updateUrl = SharedData.getInstance().getString("download_url");
		// The stored download address is used once: it is cleared at once, so a later launch does
		// not resume the same update.
		SharedData.getInstance().set("download_url", "");

		if (updateUrl != null && updateUrl.length() > 0) {
			// A pending update skips the network check and the permission request.
			update();
		}else{ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);NetworkInfo networkInfo = connectivityManager
					.getActiveNetworkInfo();
			// With no usable network the toast is shown and the animation stopped, but the
			// permission request below still runs, so startup is still attempted.
			if(networkInfo == null||!networkInfo.isAvailable()){
				Toast.makeText(this, "\u5f53\u524d\u65e0\u53ef\u7528\u7f51\u7edc",
						Toast.LENGTH_SHORT).show();
				animationDrawable.stop();
			}
			getPermission();
		}
    }

	/**
	 * Keeps the array in str so that the retry in onDenied asks for the same list; the results go
	 * to mListener.
	 */
	public void getPermission(){
		str = new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION};
		requestPermissions(str, mListener);
	}
    @Override
    protected void onRestart() {
        super.onRestart();
        // A return to this screen before startup was requested, for example from app settings,
        // repeats the permission request. A grant then makes the startup call.
        if (!startupRequested) {
            getPermission();
        }
    }


    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("welcome");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("welcome");
		MobclickAgent.onPageStart("welcome");
		MobclickAgent.onResume(this);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key is intercepted and consumed, and it is ignored while
		// the update progress bar is visible; every other event goes to the superclass.
		boolean bRtn = true;
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (!updateProgress.isShown()) {
				ExitApp();
			}
		} else {
			bRtn = super.dispatchKeyEvent(event);
		}
		return bRtn;
	}

	public void ExitApp() {
		// Two presses within 2000 ms exit. A press at t=10000 shows the toast; another at t=11500
		// (1500 ms later) exits, while one at t=12500 (2500 ms later) shows the toast again and
		// resets the time.
		if (System.currentTimeMillis() - exitTime > 2000) {
			Toast.makeText(this,
					getResources().getString(R.string.touch_to_exit),
					Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			MainApplication.getInstance().systemExit();
		}
	}

	@Override
	public String taskWorking(String[] params) {
		String result = null;
		if (params[0].equals("utilities/startup.json?platform=android")) {
			result = WebTool.getResponseString(
					"https://www.app-host.example/api/v1/" + params[0] + "&uuid="+params[1]+"&channel="+params[2]+"&version="+params[3],
					null);
		} else if (params[0].equals("loadApk")) {
			dealLoadApk(null);
		}
		return result;
	}

	@Override
	public void taskComplete(String data, String[] params) {
		// Clears the progress dialog shown by the reconnect button.
		removeProgressDlg();
		
		if (params[0].equals("utilities/startup.json?platform=android")) {
			animationDrawable.stop();
			progressV.setVisibility(View.GONE);
			// A null response leads to the error dialog, whose OK button exits the app.
			if (data == null) {
				showErrorDlg();
			} else {
				try {
					JSONObject jsonObject = new JSONObject(data);
					int code = jsonObject.optInt("code");
					String msg = jsonObject.optString("msg");
					// Code 502 shows the server message and a reconnect button that repeats the
					// request with the stored UUID, then returns before any other parsing. A parse
					// failure here is only logged and the text still goes on to
					// AndroidTool.respeons.
					if (code == 502) {
						showToast(msg);
						final Button re_btn = (Button) findViewById(R.id.reconnect_btn);
						re_btn.setVisibility(View.VISIBLE);
						re_btn.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								showProgressDlg();
								re_btn.setVisibility(View.GONE);
								getContent("utilities/startup.json?platform=android",
										SharedData.getInstance().getString("szUUID"),
										AndroidTool.getChannelCode(),
										AndroidTool.getVersion());
							}
						});
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				data = AndroidTool.respeons(this, data);
				// A null result from AndroidTool.respeons skips the rest of this method.
				if (data != null) {
					try {
						JSONObject node = new JSONObject(data);
						JSONObject version = null;
						JSONObject splash = node.optJSONObject("splash");
						version = node.optJSONObject("version");

						if(node.has("use_old")){
							String use_old = node.getString("use_old");
							// The server's use_old value is stored under the key is_cash.
							SharedData.getInstance().set("is_cash", use_old);
						}
						// Download a new splash image when the server sends a different one
						if (splash == null || splash.isNull("img_url")
								|| splash.getString("img_url").length() <= 0) {
							// A missing or empty img_url clears the stored path, so the next
							// launch shows no splash.
							SharedData.getInstance().set("splash_url", "");
						} else {
							if (!splash.getString("img_url").equals(
									SharedData.getInstance().getString(
											"splash_url"))) {
								// A different image address starts SplashService with that address
								// and its timestamp, and the file at the old stored path is
								// removed.
								Intent spIntent = new Intent(this,
										SplashService.class);
								spIntent.putExtra("img_url",
										splash.optString("img_url"));
								spIntent.putExtra("timestamp",
										splash.optString("timestamp"));
								this.startService(spIntent);
								if (SharedData.getInstance().getString(
										"splash_url") != null
										&& SharedData.getInstance().getString(
												"splash_url").length() > 0) {
									ImageTool.removeBitmapFromFile(SharedData
											.getInstance().getString(
													"splash_url"));
								}
							}
						}

						// Share settings, with defaults when the server sends none
						if (node.isNull("share")) {
							SharedData.getInstance().set("share_name", "\u52a9\u624b");
							SharedData.getInstance().set("share_desc", "\u52a9\u624b");
							SharedData
									.getInstance()
									.set("share_web_url",
											"https://www.app-host.example/activities/shareNovice.html?id=3");
						} else {
							// getString throws when a key is missing; the catch below then shows
							// the error dialog. activity_id taken from here is replaced if an
							// activity block follows.
							sharedata = node.optJSONObject("share");
							SharedData.getInstance().set("share_name",
									sharedata.getString("name"));
							SharedData.getInstance().set("share_desc",
									sharedata.getString("description"));
							SharedData.getInstance().set("share_icon_url",
									sharedata.getString("icon_url"));
							SharedData.getInstance().set("share_web_url",
									sharedata.getString("website_url"));
							activity_id = sharedata.getString("id");
						}

						// poster_url and website_url become non-null only here; next() passes the
						// activity extras to MainActivity only when both are set.
						if (!node.isNull("activity")) {
							JSONObject activity = node.optJSONObject("activity");
							icon_url = activity.getString("icon_url");
							poster_url = activity.getString("poster_url");
							website_url = activity.getString("website_url");
							activity_id = activity.getString("id");
							is_topbar = activity.getString("top_bar");
						}

						if (version != null) {
							// optString gives an empty string for a missing key, so a missing
							// force_update does not equal "false" and leads to the forced update
							// dialog.
							String edition = version.optString("edition");
							String download_url = version
									.optString("download_url");
							String force_update = version
									.optString("force_update");

							// The version names are compared part by part as numbers. A server
							// edition above the installed version name counts as newer.
							if (AndroidTool.compareVersion(edition, AndroidTool.getVersion()) > 0) {
								updateUrl = download_url;
								if (force_update.equals("false")) {
									// Optional updates are offered at most once per day
									if (SharedData.getInstance().getString(
											"choose_update_date") == null) {
										// The first optional offer stores the day; another launch
										// on the same calendar day goes straight to next().
										SharedData.getInstance().set(
												"choose_update_date", date);
										showUpdateDlg();
									} else {
										String saveDate = SharedData
												.getInstance().getString(
														"choose_update_date");
										if (!date.equals(saveDate)) {
											SharedData.getInstance().set(
													"choose_update_date", date);
											showUpdateDlg();
										} else {
											next();
										}

									}
								} else {
									showForceUpdateDlg();
								}
							} else {
								next();
							}
						} else {
							next();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showErrorDlg();
					}
				}
			}
		}

	}

	/**
	 * Holds the last share object read from the startup response.
	 */
	private JSONObject sharedata;

	/**
	 * Computed when the instance is constructed, before onCreate; an activity that stays open past
	 * midnight keeps the earlier day.
	 */
	String date = getCurrentDate();

	/**
	 * Single-button dialog; OK exits the whole app.
	 */
	private void showErrorDlg() {
		showAlertDlg(getResources().getString(R.string.initerror),
				R.string.ok, new OnClickListener() {
					@Override
					public void onClick(View view) {
						MainApplication.getInstance().systemExit();
					}
				}, 0, null, true);
	}

	/**
	 * The only button starts the download, so there is no way past a forced update.
	 */
	private void showForceUpdateDlg() {
		showAlertDlg(getResources().getString(R.string.updateinfo),
				R.string.ok, new OnClickListener() {
					@Override
					public void onClick(View view) {
						removeAlertDlg();
						update();
					}
				}, 0, null, true);
	}

	/**
	 * OK downloads the update; cancel continues to next().
	 */
	private void showUpdateDlg() {
		showAlertDlg(getResources().getString(R.string.updateinfo),
				R.string.ok, new OnClickListener() {
					@Override
					public void onClick(View view) {
						removeAlertDlg();
						update();
					}
				}, R.string.cancel, new OnClickListener() {
					@Override
					public void onClick(View view) {
						removeAlertDlg();
						next();
					}
				}, false);
	}

	private void update() {
		animationDrawable.stop();
		progressV.setVisibility(View.GONE);
		removeAlertDlg();
		updateProgress.setVisibility(View.VISIBLE);
		updateText.setVisibility(View.VISIBLE);
		updateText.setText(R.string.updateing);
		// The message must be obtained before getContent, because dealLoadApk finds the handler
		// through message.getTarget().
		message = m_hMsgHandle.obtainMessage(MSG_LOAD_APK);
		getContent("loadApk");
	}

	private void next() {
		removeAlertDlg();
		// The first-start flag reads as true when never stored; it is cleared before the guide is
		// scheduled, so the guide opens only on the first launch.
		if (SharedData.getInstance().getBooleanDefValueTrue("first_start")) {
			SharedData.getInstance().set("first_start", false);
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread 2000 ms later; the result arrives in
					// onActivityResult under APP_NAME.
					startActivityForResult(new Intent(mActivity,
							GuideActivity.class), APP_NAME);
				}
			};
			timer.schedule(timerTask, 2000);
		} else {
			final Intent intent = new Intent(this, MainActivity.class);
			if(poster_url!=null&&website_url!=null){
				intent.putExtra("poster_url", poster_url);
				intent.putExtra("website_url", website_url);
				intent.putExtra("activity_id", activity_id);
				intent.putExtra("istopbar", is_topbar);
			}
			final Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					// Also started from the Timer's thread, 2000 ms after next() runs.
					startActivity(intent);
					overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}
			};
			timer.schedule(timerTask, 2000);

			// With a splash image shown, a button lets the user skip the wait
			if (splashBitmap != null) {
				Button btn = (Button) findViewById(R.id.button);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancels the pending task so the delayed start does not open MainActivity
						// again.
						timer.cancel();
						startActivity(intent);
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					}
				});
			}
		}
	}

	/**
	 * Request code of the guide screen, matched in onActivityResult.
	 */
	public static final int APP_NAME = 0xCB;
	private PermissionsListener mListener = new PermissionsListener() {
		@Override
		public void onGranted() {
			// The UUID is stored under szUUID so the reconnect button can send the same one.
			startupRequested = true;
			String szUUID = getMyUUID();
			SharedData.getInstance().set("szUUID",szUUID);
			getContent("utilities/startup.json?platform=android",
					szUUID,
					AndroidTool.getChannelCode(),
					AndroidTool.getVersion());

            if (mlocationClient != null) {
                // onRestart can trigger a second grant; the earlier client is destroyed before a
                // new one replaces it.
                mlocationClient.onDestroy();
            }
            mlocationClient = new AMapLocationClient(HomePageActivity.this);

            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(HomePageActivity.this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Locates every 2000 ms in high-accuracy mode, but onLocationChanged stops the client
            // after its first callback.
            mLocationOption.setInterval(2000);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();

		}

		@Override
		public void onDenied(List<String> deniedPermissions, boolean isNeverAsk) {
			// The loop body always ends at the break, so only the first iteration runs. A list
			// holding only ACCESS_COARSE_LOCATION starts up without location; with both
			// permissions denied the size is 2 and a dialog follows.
			for (int i = 0; i < deniedPermissions.size(); i++) {
				// Only the location permission missing: start up without it
				if(deniedPermissions.size() == 1&&deniedPermissions.get(i).equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
					startupRequested = true;
					String szUUID = getMyUUID();
					SharedData.getInstance().set("szUUID",szUUID);
					getContent("utilities/startup.json?platform=android",
							szUUID,
							AndroidTool.getChannelCode(),
							AndroidTool.getVersion());

				}
				else if (!isNeverAsk){
					// Not blocked for good: one button asks again for the same str list and the
					// other finishes this screen.
					showAlertDlg("\u4e3a\u5e94\u7528\u6b63\u5e38\u4f7f\u7528\uff0c\u8bf7\u6388\u4e88\u6240\u9700\u6743\u9650", R.string.set, new OnClickListener() {
						@Override
						public void onClick(View v) {
							removeAlertDlg();
							requestPermissions(str , mListener);
						}
					}, R.string.refuse, new OnClickListener() {
						@Override
						public void onClick(View v) {
							removeAlertDlg();
							finish();
						}
					}, true);
				}
				else{ showAlertDlg("\u5f00\u542f\u52a9\u624b\u9700\u8981\u624b\u673a\u4fe1\u606f\u6743\u9650\uff0c\u8bf7\u5f00\u542f\u6743\u9650\u5728\u4f7f\u7528\u52a9\u624b", R.string.set, new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeAlertDlg();
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						intent.setData(Uri.fromParts("package", getPackageName(), null));
						startActivity(intent);
					}
				}, R.string.exit, new OnClickListener() {
					@Override
					public void onClick(View v) {
						removeAlertDlg();
						finish();
					}
				}, true);
				}
				break;
			}
		}
	};


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the guide screen opens MainActivity.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case APP_NAME:
				startActivity(new Intent(this, MainActivity.class));

			default:
				break;
			}
		}
	}

	/**
	 * Kept in a field so disconnect runs after both the success and failure paths; if the
	 * connection was never opened, disconnect throws and that is swallowed.
	 */
	private HttpURLConnection m_hLoadConn = null;
	protected Message message = null;


	/**
	 * Exceptions from showLoadApk are swallowed. Returning false lets the Handler's own
	 * handleMessage run as well.
	 */
	public boolean onHandleMessage(int MSG_ID, Bundle bundle) {
		switch (MSG_ID) {
			case MSG_LOAD_APK:
				try {
					showLoadApk(bundle);
				} catch (Exception e) {
				}
				break;
			default:
				break;
		}
		return false;
	}

	private void showLoadApk(Bundle bundle) {
		try {
			// A bundle without a state is treated as a finished download.
			int nState = bundle.getInt("state", STATE_SUCC);
			switch (nState) {
				case STATE_SUCC: {
					// Hand the downloaded APK to the package installer
					Uri uri = Uri.fromFile(new File(bundle.getString("file")));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");
					startActivity(intent);
					// After handing the APK to the installer, this screen calls onBackPressed.
					onBackPressed();
					break;
				}
				case STATE_REPORT_PROGRESS: {
					// A percentage from 0 to 100, computed in dealLoadApk.
					int nProgress = bundle.getInt("progress");
					updateProgress.setProgress(nProgress);
					break;
				}
				case STATE_NETWORK_ERR: {
					showAlertDlg(getResources().getString(R.string.updatefail),
							R.string.ok, new OnClickListener() {
								@Override
								public void onClick(View view) {
									onBackPressed();
								}
							}, 0, null, false);
					break;
				}
				default: {
					break;
				}
			}
		} catch (Exception e) {
			// Any failure while handling a message hides the bar and shows the failure text.
			updateProgress.setVisibility(View.GONE);
			updateText.setText(R.string.updatefail);
		}
	}

	private void dealLoadApk(Message msg) {
		FileOutputStream fileStream = null;
		try {
			String szUri = updateUrl;
            Log.e("####",szUri);
			// The file goes in the external storage root under the last path segment, slash
			// included: an address ending in /dl/app.apk gives the root plus /app.apk.
			String szFilePath = Environment.getExternalStorageDirectory()
					+ szUri.substring(szUri.lastIndexOf("/"));
			URL fileUri = null;
			fileUri = new URL(szUri);
			m_hLoadConn = (HttpURLConnection) fileUri.openConnection();
			m_hLoadConn.setUseCaches(false);
			m_hLoadConn.connect();
			InputStream inStream = m_hLoadConn.getInputStream();
			int FILE_SIZE = m_hLoadConn.getContentLength();
			// An unknown length (-1) or a zero length fails the download before any file is
			// written.
			if (FILE_SIZE <= 0) {
				throw (new Exception("\u6587\u4ef6\u957f\u5ea6\u9519\u8bef"));
			}
			if (inStream == null) {
				throw (new Exception("\u6587\u4ef6\u6d41\u9519\u8bef"));
			}
			fileStream = new FileOutputStream(szFilePath, false);
			byte[] buf = new byte[1024];
			int nRead = 0;
			int nCount = 0;
			long fWrited = 0;
			while ((nRead = inStream.read(buf)) > 0) {
				fileStream.write(buf, 0, nRead);
				fWrited += nRead;
				nCount += nRead;
				// Report progress once per buffer filled and at the end
				if (nCount >= buf.length || FILE_SIZE == (int) fWrited) {
					nCount = 0;
					Message prgrssMsg = message.getTarget().obtainMessage(
							MSG_LOAD_APK);
					Bundle bdPrgrss = prgrssMsg.getData();
					bdPrgrss.putInt("state", STATE_REPORT_PROGRESS);
					bdPrgrss.putInt("progress",
							((int) (fWrited * 100 / FILE_SIZE)));
					prgrssMsg.sendToTarget();
				}
			}
			fileStream.close();
			// A short or long file fails. A file that passes the length check is still deleted if
			// its package name or signatures differ from this app's.
			if ((int) fWrited != FILE_SIZE) {
				throw (new Exception("\u6587\u4ef6\u957f\u5ea6\u4e0d\u5339\u914d"));
			}else if (!isSignedLikeThisApp(szFilePath)) {
				new File(szFilePath).delete();
				throw (new Exception("APK package or signature does not match"));
			}else{
				Message prgrssMsg = message.getTarget().obtainMessage(
						MSG_LOAD_APK);
				Bundle bdPrgrss = prgrssMsg.getData();
				bdPrgrss.putInt("state", STATE_SUCC);
				bdPrgrss.putString("file", szFilePath);
				prgrssMsg.sendToTarget();
			}
			inStream.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			try {
				if (fileStream != null) {
					fileStream.close();
				}
			} catch (Exception e3) {
			}
			// Every failure above, network or file, reaches showLoadApk as STATE_NETWORK_ERR.
			Message prgrssMsg = message.getTarget().obtainMessage(
					MSG_LOAD_APK);
			Bundle bdPrgrss = prgrssMsg.getData();
			bdPrgrss.putInt("state", STATE_NETWORK_ERR);
			prgrssMsg.sendToTarget();
		}
		try {
			m_hLoadConn.disconnect();
		} catch (Exception e2) {
		}
	}

	/**
	 * Reads the downloaded archive's package name and signatures and compares them with the
	 * installed app's. The arrays must match element by element in order, and an unparsable file
	 * or a missing entry returns false.
	 */
	private boolean isSignedLikeThisApp(String path) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getCurrentDate() {
		// Day string in the device's default time zone, compared as text for the once-per-day
		// offer.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd");
		String date = sDateFormat.format(new Date());
		return date;
	}

	/**
	 * Created in onGranted; onLocationChanged stops it.
	 */
	private AMapLocationClient mlocationClient;
	public AMapLocationClientOption mLocationOption = null;
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Error code 0 means a fix: latitude and longitude are stored as text in SharedData.
			// Both branches stop the client, so each start yields one callback.
			if (amapLocation.getErrorCode() == 0) {
				amapLocation.getLocationType();
				String latitude = amapLocation.getLatitude()+"";
				String longitude = amapLocation.getLongitude()+"";
				SharedData.getInstance().set("latitude",latitude);
				SharedData.getInstance().set("longitude",longitude);
				amapLocation.getAccuracy();
				Log.e(TAG, "onLocationChanged: "+amapLocation.getLatitude()+"...."+amapLocation.getLongitude()+"..."+amapLocation.getAccuracy());
				mlocationClient.stopLocation();
			} else {
				Log.e("AmapError","location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ", errInfo:"
						+ amapLocation.getErrorInfo());
				mlocationClient.stopLocation();
			}
		}
	}
}
