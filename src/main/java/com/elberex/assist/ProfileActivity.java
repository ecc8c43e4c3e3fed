/*
 * Shows and edits the signed-in user's profile: nickname, gender, birthday, school, location,
 * avatar, payment account, friend-request setting and a row of verification badges. On creation it
 * fills the form from SharedData and requests user_info. setData then redraws the form from the
 * server's user object and rewires its click handlers. Every edit lands in an on-screen TextView
 * first, and submit reads the whole form back into fields for one update request. Background work
 * and its results are dispatched by the string key given to getContent, in taskWorking and
 * taskComplete.
 */
package com.elberex.assist;

import mivitro.sample.LoginSampleHelper;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.gingko.presenter.contact.IMProfileCacheUtil;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.bumptech.glide.Glide;
import com.elberex.image.DelayedImageView;
import com.elberex.image.ImageTool;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.ShareUtil;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransformt;
import com.elberex.view.UserDefineScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.namee.permissiongen.PermissionFail;
import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click listener for the verification rows and the friend-setting sheet, and the
 * TaskListener that receives every background key this class starts.
 */
public class ProfileActivity extends BaseActivity implements TaskListener,
		View.OnClickListener {

	/**
	 * Request codes for startActivityForResult. onActivityResult tells results apart by code
	 * alone, so these must stay distinct from each other and from CROP_CAMERA_PHOTO and
	 * CROP_ALBUM_PHOTO.
	 */
	public static final int FROM_ALBUM = 11;
	public static final int FROM_CAMERA = 22;
	public static final int DEFAULTADDR = 33;
	public static final int TASK_LOCATION = 44;
	public static final int LOCATION = 55;
	public static final int SCHOOL = 66;
	public static final int NICKNAME = 77;
	public static final int UNBINDPHONE = 88;
	public static final int BING_ALPAY = 99;
	
	// 照相获取图片
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";

	/**
	 * Path of the saved cropped avatar, set by showSmallImageView. While it is non-empty, submit
	 * takes the token-and-upload route. The getToken result clears it, so later submits send only
	 * the text fields.
	 */
	String imgPath;
	/**
	 * Bitmap currently shown in the avatar view. It is recycled before a replacement is loaded and
	 * again in onDestroy.
	 */
	Bitmap bmp;
	/**
	 * Key returned by the image upload. Once set, it is sent as user[avatar] with every later
	 * update from this screen.
	 */
	String url;
	/**
	 * Upload token from the getToken reply, read by the upload branch of taskWorking.
	 */
	private String token;
	/**
	 * Snapshot of the form, written by submit and read by taskWorking when it builds the update
	 * query.
	 */
	String nickName;
	String school;
	String gender;
	String birth;
	String phone;
	/**
	 * Set only from a TASK_LOCATION result. Sent as user[lng] and user[lat] when non-empty.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Assigned by submit only when the location text has one to three dash-separated parts, and
	 * never reset. A shorter location therefore keeps the city or district from an earlier submit.
	 */
	String province;
	String city;
	String district;

	/**
	 * Request codes for the two crop steps. Both crops write to cameraUri, and the code tells
	 * onActivityResult which source the crop came from.
	 */
	private int CROP_CAMERA_PHOTO = 1;
	private int CROP_ALBUM_PHOTO = 2;

	/**
	 * Uri of the image picked from the album. The CROP_ALBUM_PHOTO branch also checks it before
	 * reading the crop output.
	 */
	private Uri albumUri = null;
	/**
	 * The camera writes the full picture to this fixed file. Both crop steps then write to the
	 * same file, and decodeUriAsBitmap reads it back from there.
	 */
	private Uri cameraUri = Uri.parse(IMAGE_FILE_LOCATION);

	/**
	 * Place name and address from a TASK_LOCATION result, shown joined in default_addr_tv.
	 */
	private String poiName = "";
	private String poiAd = "";
	private TextView verification_tv;

	private LinearLayout email_linear;
	private LinearLayout phone_linear;
	private LinearLayout status_linear;
	private LinearLayout realname_linear;
	private LinearLayout idcard_linear;

	private TextView email_tv;
	private TextView phone_tv;
	private TextView edu_tv;
	private TextView realname_tv;
	private TextView idcard_tv;
	private TextView video_tv;

	private ImageView navigation_phone_img;
	private ImageView navigation_idcard_img;
	private ImageView navigation_email_img;
	private ImageView navigation_status_img;
	private ImageView navigation_video_img;
	private ImageView navigation_realname_img;

	private LinearLayout emergency_contact_linear;

	/**
	 * Read once, when the instance is constructed, for the user_info and friend_verify requests.
	 * The update request reads user_id again at send time.
	 */
	private String user_id = SharedData.getInstance().getString("user_id");

	/**
	 * One flag per verification badge. When true, the badge is painted blue and its row ignores
	 * taps. When false, the badge is white, its label gray, and onClick opens the matching
	 * activity. setData sets all six from validate.
	 */
	private boolean is_navigation_phone = false;
	private boolean is_navigation_idcard = false;
	private boolean is_navigation_email = false;
	private boolean is_navigation_status = false;
	private boolean is_navigation_video = false;
	private boolean is_navigation_realname = false;

	private LinearLayout video_linear;
	private static final String TAG = "ProfileActivity";
	private String invite_code;
	private Dialog dialog;
	public Handler mHandler = new Handler();
	/**
	 * Static, so it is shared by every instance of this activity. seticon keys it by user id.
	 */
	private static Map<String, IYWContact> mUserInfo = new HashMap<String, IYWContact>();
	private IYWContactService contactManager;
	
	/*
	 * 存放头像挂件的TextView
	 */
	private TextView pendant_name_tv;
	
	private UserDefineScrollView mScrollView;
	private ShareUtil shareUtil;
	
	/**
	 * Verification status code. This starting value is kept while no user object carries
	 * validate_user_borrow.validate, and it selects a branch in setData that sets every flag
	 * false. Later setData calls keep the last value seen.
	 */
	private String validate = "940005";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_profile);
		
		setStatusBarColor(R.color.topbar_bg);
		
		setAsyncListener(this);
		
		setTopbarTitle(R.string.profile, null);
		showTopbarLeftbtn(true);
		setTopbarLeftBackBtn();
		
		// Avatar area. Tapping it leads through the permission check to the camera or album
		// chooser.
		View v = findViewById(R.id.head_v);

		YWIMKit mIMKit = (YWIMKit) LoginSampleHelper.getInstance()
				.getIMKit();
		// Every handler below, and the first user_info request, is set up only when the IM kit
		// exists. Without it the screen shows the bare layout with nothing wired.
		if (mIMKit != null) {
			contactManager = mIMKit.getContactService();
			pendant_name_tv = (TextView) findViewById(R.id.pendant_name_tv);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getPermission();
					
					AndroidTool.isAddLine("user_avatar");
				}
			});

			final TextView tv = (TextView) findViewById(R.id.gender_tv);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showGenderChooseDialog();
				}
			});

			// Prefills from locally stored values so the form has content before the server
			// replies. setData overwrites these fields later.
			String str = SharedData.getInstance().getString("user_gender");
			if ("male".equals(str)) {
				tv.setText("男");
			} else if ("female".equals(str)) {
				tv.setText("女");
			}
			
			final TextView tv1 = (TextView) findViewById(R.id.birth_tv);
			tv1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AndroidTool.isAddLine("brith");
					
					TextView tv = (TextView) findViewById(R.id.birth_tv);
					showDatePickerDialog(tv.getText().toString());
				}
			});

			str = SharedData.getInstance().getString("birthday");
			if (str != null && str.length() > 0)
				tv1.setText(str);

			final TextView tv2 = (TextView) findViewById(R.id.phone_tv);

			// The stored phone is shown as is here. setData later replaces it with a masked form.
			str = SharedData.getInstance().getString("phone");
			if (str != null && str.length() > 0)
				tv2.setText(str);
			
			final TextView tv3 = (TextView) findViewById(R.id.name_tv);
			tv3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AndroidTool.isAddLine("nickname");
					
					Intent intent = new Intent(ProfileActivity.this, EditActivity.class);
					// The title is passed as a string resource id, not as text.
					intent.putExtra("title", R.string.nickname);
					intent.putExtra("content", ((TextView) findViewById(R.id.name_tv)).getText().toString());
					startActivityForResult(intent, NICKNAME);

				}
			});
			
			str = SharedData.getInstance().getString("nick_name");
			if (str != null && str.length() > 0) tv3.setText(str);

			final TextView tv4 = (TextView) findViewById(R.id.school_tv);
			tv4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AndroidTool.isAddLine("school");
					
					Intent intent = new Intent(ProfileActivity.this,
							ChooseSchoolActivity.class);
					startActivityForResult(intent, SCHOOL);
				}
			});

			shareUtil = new ShareUtil(this);
			
			// init must run before the user_info reply reaches setData, because
			// setSurongCertification paints the views init finds.
			init();
			showProgressDlg();
			getContent("user_info");
		}

		
	}
	
	/**
	 * Looks up the badge icons, labels and rows, and routes row taps to this activity's onClick.
	 */
	private void init(){
		navigation_phone_img = (ImageView) findViewById(R.id.navigation_phone_img);
		navigation_email_img = (ImageView) findViewById(R.id.navigation_email_img);
		navigation_idcard_img = (ImageView) findViewById(R.id.navigation_idcard_img);
		navigation_status_img = (ImageView) findViewById(R.id.navigation_status_img);
		navigation_video_img = (ImageView) findViewById(R.id.navigation_video_img);
		navigation_realname_img = (ImageView) findViewById(R.id.navigation_realname_img);
		verification_tv = (TextView) findViewById(R.id.verification_tv);
		
		email_tv = (TextView) findViewById(R.id.mail_tv);
		phone_tv = (TextView) findViewById(R.id.ver_phone_tv);
		edu_tv = (TextView) findViewById(R.id.edu_tv);
		realname_tv = (TextView) findViewById(R.id.realname_tv);
		idcard_tv = (TextView) findViewById(R.id.idcard_tv);
		video_tv = (TextView) findViewById(R.id.video_tv);
		
		email_linear = (LinearLayout) findViewById(R.id.email_linear);
		phone_linear = (LinearLayout) findViewById(R.id.phone_linear);
		status_linear = (LinearLayout) findViewById(R.id.status_linear);
		realname_linear = (LinearLayout) findViewById(R.id.realname_linear);
		idcard_linear = (LinearLayout) findViewById(R.id.idcard_linear);
		video_linear = (LinearLayout) findViewById(R.id.video_linear);
		emergency_contact_linear = (LinearLayout) findViewById(R.id.emergency_contact_linear);
		
		email_linear.setOnClickListener(this);
		phone_linear.setOnClickListener(this);
		status_linear.setOnClickListener(this);
		realname_linear.setOnClickListener(this);
		idcard_linear.setOnClickListener(this);
		video_linear.setOnClickListener(this);		
		emergency_contact_linear.setOnClickListener(this);	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing for user_info starts here and ends in onPause.
		AndroidTool.isAddTime("user_info");
		MobclickAgent.onPageStart("user_info");
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// When the user returns to this screen, redraws the pendant from SharedData rather than
		// from the server. An empty value hides the pendant image.
		String str = SharedData.getInstance().getString("avatar_pendant");
		ImageView pic = (ImageView) findViewById(R.id.pendant_iv);
		Log.e(TAG, str);
		if (str != null && str.length() > 0) {
			pic.setVisibility(View.VISIBLE);
			Glide.with(ProfileActivity.this).load("https://cdn.app-host.example/%40"+str).into(pic);
		} else {
			pic.setVisibility(View.GONE);
		}
		
		// The pendant name label changes only when a non-empty name is stored; otherwise it keeps
		// its text.
		String name = SharedData.getInstance().getString("avatar_pendant_name");
		if (name != null && name.length() > 0) {
			pendant_name_tv.setText(name);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("user_info");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Frees the avatar bitmap held by showSmallImageView.
		if ( bmp != null ){
			bmp.recycle();			
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Each branch is chosen by request code alone. The codes compared here are all distinct,
		// so the order of the tests does not matter.
		if (requestCode == FROM_CAMERA) {
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "from_camera: data = " + data);
				// The crop reads the full photo the camera wrote to cameraUri, not the returned
				// intent. The crop starts only with a network, because its result leads straight
				// to an upload.
				if (isNetworkAvailable(this))
					cropImageUri(cameraUri, 300, 300, CROP_CAMERA_PHOTO, true);
				else
					showToast("当前无可用网络");
			}
		} else if (requestCode == FROM_ALBUM) {
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "from_album: data = " + data);
				// The album returns the picked image's Uri. The crop reads from that Uri and
				// writes its result to cameraUri.
				albumUri = data.getData();
				if (isNetworkAvailable(this))
					cropImageUri(albumUri, 300, 300, CROP_ALBUM_PHOTO, false);
				else
					showToast("当前无可用网络");
			}
		} else if (requestCode == NICKNAME) {
			if (resultCode == RESULT_OK) {
				TextView tv = (TextView) findViewById(R.id.name_tv);
				// The edited text goes into the view first, because submit reads every value back
				// from the views.
				tv.setText(data.getStringExtra("content"));
				if (isNetworkAvailable(this))
					submit();
				else
					showToast("当前无可用网络");
			}
		} else if (requestCode == SCHOOL) {
			if (resultCode == RESULT_OK) {
				TextView tv = (TextView) findViewById(R.id.school_tv);
				tv.setText(data.getStringExtra("content"));
				if (isNetworkAvailable(this))
					submit();
				else
					showToast("当前无可用网络");
			}
		} else if (requestCode == LOCATION) {
			if (resultCode == RESULT_OK) {
				TextView tv = (TextView) findViewById(R.id.location_tv);
				tv.setText(data.getStringExtra("content"));
				if (isNetworkAvailable(this))
					submit();
				else
					showToast("当前无可用网络");
			}
		} else if (requestCode == UNBINDPHONE) {
			if (resultCode == RESULT_OK) {
				TextView tv = (TextView) findViewById(R.id.phone_tv);
				String str = SharedData.getInstance().getString("phone");
				if (str != null && str.length() > 0) {
					// Masks the middle four digits and expects at least 11 characters. For
					// example, 12345678901 becomes 123****8901.
					str = str.substring(0, 3) + "****" + str.substring(7, 11);
					tv.setText(str);
				}

				if (isNetworkAvailable(this))
					submit();
				else
					showToast("当前无可用网络");
			}
		} else if (requestCode == CROP_CAMERA_PHOTO) {
			// Proceeds on any non-null data intent, without testing resultCode. The cropped image
			// is read from cameraUri and saved through ImageTool. showSmallImageView then displays
			// it and submits.
			if (data != null) {
				Log.d(TAG, "CROP_CAMERA_PHOTO: data = " + data);
				if (cameraUri != null) {
					Bitmap bitmap = decodeUriAsBitmap(cameraUri);
					if (bitmap != null) {
						String imgPath = ImageTool.saveCamera(bitmap, true);
						System.gc();
						Log.e("CROP_CAMERA_PHOTO", imgPath);
						showSmallImageView(imgPath);
					}
				}
			}		
		} else if (requestCode == CROP_ALBUM_PHOTO) {		
			if (data != null) {
				Log.d(TAG, "CROP_ALBUM_PHOTO: data = " + data);
				if (albumUri != null) {
					// The crop wrote its output to cameraUri, as cropImageUri requested, so that
					// file is decoded here even though the source was albumUri.
					Bitmap bitmap = decodeUriAsBitmap(cameraUri);

					if (bitmap != null) {
						String imgPath = ImageTool.saveCamera(bitmap, true);
						System.gc();
						Log.e("CROP_ALBUM_PHOTO", imgPath);
						showSmallImageView(imgPath);
					}
				}
			}
		} else if (requestCode == ProfileActivity.TASK_LOCATION) {
			if (resultCode == RESULT_OK) {
				TextView tv = (TextView) findViewById(R.id.default_addr_tv);
				// Text and coordinates change only when a place name came back, but submit runs
				// either way.
				if (data.getStringExtra("poiName") != null) {
					poiName = data.getStringExtra("poiName");
					poiAd = data.getStringExtra("poiAd");
					

					tv.setText(poiName + poiAd);
					latitude = data.getStringExtra("latitude");
					longitude = data.getStringExtra("longitude");
				}
				if (isNetworkAvailable(this))
					submit();
				else
					showToast("当前无可用网络");
			}
		} else if (requestCode == ProfileActivity.DEFAULTADDR) {
			if (resultCode == RESULT_OK) {		
				TextView tv = (TextView) findViewById(R.id.default_addr_tv);		
				// Appends the returned text to whatever the address view already shows.
				tv.setText(tv.getText().toString() + data.getStringExtra("content"));

				if (isNetworkAvailable(this))
					submit();
				else
					showToast("当前无可用网络");
			}
		} else if(requestCode == BING_ALPAY){
			if(resultCode == RESULT_OK){
				TextView tv = (TextView) findViewById(R.id.alipay_tv);
				String pay = data.getStringExtra("content");
				
				// Keeps the first and last three characters. For example, abcdefghij (10
				// characters) becomes abc****hij. Six characters or fewer are shown unchanged.
				if(pay.length() > 6){
					pay = pay.substring(0, 3) + "****" + pay.substring(pay.length() - 3, pay.length());
				}
				
				tv.setText(pay);
				
				ImageView img8 = (ImageView) findViewById(R.id.icon08);
				// Hides icon08 once an account is shown, as setData does for ali_count.
				img8.setVisibility(View.GONE);

				if (isNetworkAvailable(this))
					submit();
				else
					showToast("当前无可用网络");
			}
		}
	}
	
	/**
	 * Fetches the IM profile of the stored chat_name user. On success it caches a contact built
	 * from it in mUserInfo and tells the contact service that the profile changed. On error it
	 * drops the cached entry for that user.
	 */
	public void seticon(final String nickName, final String avatar) {
        final String appKey = IMAutoLoginInfoStoreUtil.getAppkey();
     	final String userId = SharedData.getInstance().getString("chat_name");
     	
        List<String> uids = new ArrayList<String>();
        uids.add(userId);
        contactManager.fetchUserProfile(uids, IMAutoLoginInfoStoreUtil.getAppkey(), new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if(result != null && result.length > 0){
                    List<YWProfileInfo> uids = (List<YWProfileInfo>) result[0];
                    if(uids.size() > 0){
                        YWProfileInfo person = uids.get(0);
                        // The contact combines the fetched nick and icon with the locally stored
                        // user id and app key.
                        IYWContact contact = new IMProfileCacheUtil.UserInfo(person.nick, person.icon, userId, appKey);
                    	// The old entry is removed first, because the new one is stored under the
                    	// userId the server returned, which may differ from the stored id.
                    	mUserInfo.remove(userId);
                        mUserInfo.put(person.userId, contact);
                        YWLog.d("ProfileActivity@profile","fetchUserProfile notifyContactProfileUpdate! "+contact.toString());
                    	contactManager.notifyContactProfileUpdate(contact.getUserId(), appKey);
                    }
                }
            }
            @Override
            public void onError(int i, String s) {
            	mUserInfo.remove(userId);
            }
            @Override
            public void onProgress(int i) {
            }
        });
    }

	/**
	 * Opens the Uri through the content resolver and decodes the whole image with no downscaling.
	 * Returns null when the Uri cannot be opened. decodeStream itself returns null for data it
	 * cannot decode. The stream is closed in every case, and close errors are ignored.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}

	private void showSmallImageView(String img) {
		// The file is decoded against this view's measured height, so the view must already have
		// been laid out.
		DelayedImageView pic = (DelayedImageView) findViewById(R.id.head);
		
		// Recycles the previous bitmap before loading the new one, so only one avatar bitmap is
		// held.
		if ( bmp != null ){
			bmp.recycle();			
		}
		
		// Setting imgPath before submit makes submit take the getToken, upload and update route.
		// The network was already checked before the crop started.
		imgPath = img;
		
		bmp = ImageTool.getBitmapFromFile(img,pic.getMeasuredHeight());
		
		pic.setImageBitmap(bmp);
		
		submit();
	}

	/**
	 * Item 0 launches the camera writing to cameraUri. Item 1 opens the gallery picker. Item 2,
	 * and any dismissal, just closes the list. Both results come back to onActivityResult for
	 * cropping.
	 */
	private void showChooseDialog() {
		CharSequence[] item = { "拍照", "相册", "取消" };
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(R.mipmap.icon)
				.setItems(item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							AndroidTool.isAddLine("camera");
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									cameraUri);
							startActivityForResult(intent, FROM_CAMERA);
						} else if (which == 1) {
							AndroidTool.isAddLine("album");
							startActivityForResult(
									new Intent(
											Intent.ACTION_PICK,
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
									FROM_ALBUM);
						}
					}
				}).show();
	}

	/**
	 * Both branches build the same crop intent. The output is square at outputX by outputY and is
	 * written to cameraUri.
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY,
			int requestCode, boolean iscamera) {

		Intent intent;
		
		if ( iscamera){
			intent = new Intent("com.android.camera.action.CROP");
		}else{
			intent = new Intent("com.android.camera.action.CROP");
		}
		
		
		intent.setDataAndType(uri, "image/*");
		// Extras read by the system crop activity: a 1:1 aspect, an output size (300 by 300 in the
		// calls here), and return-data false, so the image goes to the EXTRA_OUTPUT file instead
		// of coming back inside the result intent.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);// 输出X方向的像素
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());

		// The request code tells onActivityResult which crop finished.
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Writes the chosen label into gender_tv and submits. Cancel returns before any request is
	 * made. submit maps the label back to male or female.
	 */
	private void showGenderChooseDialog() {
		CharSequence[] item = { "男", "女", "取消" };
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(R.mipmap.icon)
				.setItems(item, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TextView tv = (TextView) findViewById(R.id.gender_tv);
						if (which == 0){
							AndroidTool.isAddLine("male");
							tv.setText("男");
						}
						else if (which == 1){
							AndroidTool.isAddLine("female");
							tv.setText("女");
						}
						else if (which == 2)
							return;

						if (isNetworkAvailable(ProfileActivity.this))
							submit();
						else
							showToast("当前无可用网络");
					}
				}).show();
	}

	/**
	 * Seeds the picker from the current birth text. In a y-m-d string the month is lowered by one,
	 * because the picker counts months from 0. For example, 2000-3-7 opens at year 2000, month
	 * index 2, day 7. Non-empty text without exactly three parts leaves 0, 0, 0. Non-numeric parts
	 * make Integer.valueOf throw.
	 */
	private void showDatePickerDialog(String str) {
		int y = 0;
		int m = 0;
		int d = 0;

		if (str != null && str.length() > 0) {
			String[] tmp = str.split("-");
			if (tmp.length == 3) {
				y = Integer.valueOf(tmp[0]);
				m = Integer.valueOf(tmp[1]) - 1;
				d = Integer.valueOf(tmp[2]);
			}
		} else {
			y = 1995;
			m = 1;
			d = 30;
		}

		MyDatePickDialog dlg = new MyDatePickDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker arg0, int y, int m, int d) {
						AndroidTool.isAddLine("brith_done");
						
						TextView tv = (TextView) findViewById(R.id.birth_tv);
						// Stored unpadded, for example 2000-3-7, which getTimeFromDate parses
						// back.
						tv.setText(y + "-" + (m + 1) + "-" + d);

						// Submits directly, without the network check the other edit paths make.
						submit();
					}
				}, y, m, d);
		dlg.setCancelable(true);
		dlg.show();
	}

	/**
	 * Reads the whole form back from the TextViews into fields, so one request carries every
	 * field, not only the one just edited. Nothing is sent when the birth date is not before
	 * today, or when no phone is stored locally.
	 */
	private void submit() {
		TextView tv = (TextView) findViewById(R.id.name_tv);
		nickName = tv.getText().toString();

		TextView tv1 = (TextView) findViewById(R.id.school_tv);
		school = tv1.getText().toString();

		TextView tv2 = (TextView) findViewById(R.id.gender_tv);
		// Any other label sends no gender, because taskWorking skips empty values.
		if (tv2.getText().toString().equals("男"))
			gender = "male";
		else if (tv2.getText().toString().equals("女"))
			gender = "female";
		else
			gender = "";

		TextView tv3 = (TextView) findViewById(R.id.birth_tv);
		birth = tv3.getText().toString();
		
		tv2 = (TextView) findViewById(R.id.location_tv);
		
		if (tv2.getText().toString() != null && tv2.getText().toString().length() >= 0){
			// The location text is split on dashes: A-B-C gives province A, city B and district C.
			// Empty text splits into one empty part, so province becomes empty and is left out of
			// the request. Four or more parts assign nothing.
			String[] str = tv2.getText().toString().split("-");
			
			if (str.length == 1) {
				province = str[0];
			} else if (str.length == 2) {
				province = str[0];
				city = str[1];
			} else if (str.length == 3) {
				province = str[0];
				city = str[1];
				district = str[2];
			}
		}

		phone = SharedData.getInstance().getString("phone");
		
		Calendar c = Calendar.getInstance();
		int y = c.get(Calendar.YEAR);
		// Calendar months start at 0. Adding one matches the 1-based months in the birth text, so
		// both day numbers come from the same kind of input.
		int m = c.get(Calendar.MONTH) + 1;
		int d = c.get(Calendar.DAY_OF_MONTH);
		
		int s = getTimeFromDate(birth);
				
		// Compares day numbers. A birth date before today gives a negative difference, so the
		// update goes ahead. An empty birth date counts as 0 and always passes.
		s -= AndroidTool.dayNumber(y, m, d);
		
		// Example: birth 2000-3-7 has a smaller day number than today, so s is negative and the
		// update goes ahead. A birth date of today or later gives 0 or more: the date is rejected
		// and the view cleared.
		if( s>=0){
			showToast("出生日期必须小于当前时间!");
			tv3.setText("");
		} else if ( phone != null && phone.length() != 0 ){
			showProgressDlg();
			
			// A pending avatar goes through getToken, the upload and then setUserInfo.json.
			// Otherwise the update is sent at once.
			if ( imgPath != null && imgPath.length() > 0 ){
				getContent("getToken");
			}else{
				getContent("setUserInfo.json");
			}
		}
	}
	
	/**
	 * Day number (AndroidTool.dayNumber) of a "y-m-d" string. Any other shape returns 0.
	 */
	private int getTimeFromDate(String d){
		int s = 0;
		// An empty string splits into one part, so it returns 0. Non-numeric parts throw
		// NumberFormatException.
		String[] strs = d.split("-");
		if(strs.length == 3) {							
			s = AndroidTool.dayNumber(Integer.valueOf(strs[0]), Integer.valueOf(strs[1]), Integer.valueOf(strs[2]));
		}
		return s;
	}
	
	@Override
	public String taskWorking(String[] param) {
		String str = null;
		if (param[0].equals("utilities/uploadimage.json?platform=android")) {
			// Reloads the saved avatar file scaled against 1080.0, compresses it to JPEG at
			// quality 90 and uploads it with the token from getToken. Any exception leaves str
			// null, which taskComplete reports as a failed update.
			Bitmap bmp = ImageTool.getBitmapFromFile(param[1], 1080.0);
			
			if ( bmp != null ){
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();  
					bmp.compress(Bitmap.CompressFormat.JPEG, 90, bytes);  
		            byte[] data = bytes.toByteArray(); 
		            bytes.close();	      
					str = WebTool.uploadImage("http://up.qiniu.com", token, data);
				} catch (Exception e) {
					e.printStackTrace();
				}		
				
				// Only this local bitmap is recycled. The bitmap shown on screen is the field of
				// the same name.
				bmp.recycle();	
			}
		} else if (param[0].equals("setUserInfo.json")) {
			String userid = SharedData.getInstance().getString("user_id");
			// Each field is appended only when non-empty, as key=value&. Nickname, school and the
			// place names are percent-encoded with Uri.encode. Gender, birthday, the avatar key
			// and the coordinates go in as they are. For nickname Ann and gender male the query is
			// user[nickname]=Ann&user[gender]=male&, trailing & included.
			StringBuffer strbuffer = new StringBuffer();
			
			if (nickName != null && nickName.length() > 0)
				strbuffer.append("user[nickname]=" + Uri.encode(nickName) + "&");

			if (gender != null && gender.length() > 0)
				strbuffer.append("user[gender]=" + gender + "&");

			if (birth != null && birth.length() > 0){
				strbuffer.append("user[birthday]=" + birth + "&");
			}

			if (school != null && school.length() > 0)
				strbuffer.append("user[school]=" + Uri.encode(school) + "&");

			if (url != null && url.length() > 0)
				strbuffer.append("user[avatar]=" + url + "&");

			if (province != null && province.length() > 0)
				strbuffer.append("user[province]=" + Uri.encode(province) + "&");

			if (city != null && city.length() > 0)
				strbuffer.append("user[city]=" + Uri.encode(city) + "&");

			if (district != null && district.length() > 0)
				strbuffer.append("user[district]=" + Uri.encode(district) + "&");
			
			if (latitude != null && latitude.length() > 0)
				strbuffer.append("user[lat]=" + latitude + "&");
			if (longitude != null && longitude.length() > 0)
				strbuffer.append("user[lng]=" + longitude + "&");
			
			
			// Sent as a PUT, with every value in the query string.
			str = WebTool
					.put("https://www.app-host.example/api/v1/users/" + userid + ".json?"
							+ strbuffer.toString());
		
		} else if (param[0].equals("getToken")) {
			str = WebTool.getResponseString("https://www.app-host.example/api/v1/utilities/uploadtoken.json", null);
		} else if(param[0].equals("user_info")){
			str = WebTool.getResponseString("https://www.app-host.example/api/v1/users/" + user_id + ".json", null);
		} else if (param[0].equals("friend_verify.json")) {
			HashMap<String,String> hashMap = new HashMap<String,String>();
			hashMap.put("setting", param[1]);
			
			// Posts the chosen setting (none, rose or diamond) as the form field setting.
			str = WebTool.post("https://www.app-host.example/api/v1/users/" + user_id + "/" + param[0],hashMap);
		}

		return str;
	}

	@Override
	public void taskComplete(String str, String[] param) {
		Log.e(TAG, String.valueOf(str));

		// A successful upload and the friend-verify branch do not remove the progress dialog. It
		// stays until setUserInfo.json completes.
		if (param[0].equals("utilities/uploadimage.json?platform=android")) {
			// A null body from the upload ends the chain here, with the dialog removed and a
			// failure message.
			if (str == null) {
				removeProgressDlg();
				showToast("修改个人信息失败");
				return;
			}
			try {
				JSONObject node = new JSONObject(str);
				// The upload's key becomes url, and the profile update follows. A body that is not
				// JSON stops the chain after logging, with no message shown.
				url = node.optString("key");
				getContent("setUserInfo.json");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}else if (param[0].equals("friend_verify.json") && str != null) {
			try {
				JSONObject node = new JSONObject(str);
				int code = node.optInt("code");
				if(code == 0){
					showToast(node.optString("msg"));
					
					if(param[1].equals("none")){
						verification_tv.setText("所有人可加");
					}else if(param[1].equals("rose")){
						verification_tv.setText("送玫瑰可加");
					}else if(param[1].equals("diamond")){
						verification_tv.setText("送钻石可加");
					}
				}else{
					showToast(node.optString("msg"));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {

			// Shared path for getToken, setUserInfo.json, user_info and a null friend_verify body.
			// The dialog is removed here for getToken as well, before the upload starts. A null
			// result from respeons ends handling.
			removeProgressDlg();
			
			String res = AndroidTool.respeons(this, str);
			
			if (res != null) {
				if (param[0].equals("getToken")) {
					try {
						JSONObject node = new JSONObject(res);

						token = node.optString("token");
						getContent(
								"utilities/uploadimage.json?platform=android",
								imgPath);
						// Cleared once the upload is queued, so a later submit does not upload the
						// same file again.
						imgPath = null;
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

				} else if (param[0].equals("setUserInfo.json")) {

					// On success, the returned user is stored through SharedData.setUserData and
					// redrawn by setData. An error object shows its msg, which optString turns
					// into an empty string when absent. Any other reply shape gets the generic
					// failure message. Both failure paths re-enable submit_btn.
					removeProgressDlg();
					
					try {
						JSONObject node = new JSONObject(res);
						JSONObject user = node.optJSONObject("user");
	
						if (user != null) {
							SharedData.getInstance().setUserData(user, false);
	
							showToast("修改个人信息成功!");		
							
							setData(user);
							return;
						}

						JSONObject e = node.optJSONObject("error");
						if (e != null) {
							String s = e.optString("msg");
							if (s != null) {
								showToast(s);
								
								Button btn = (Button) findViewById(R.id.submit_btn);
								btn.setEnabled(true);
								return;
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					showToast("修改个人信息失败");
					
					Button btn = (Button) findViewById(R.id.submit_btn);
					btn.setEnabled(true);
				}else if(param[0].equals("user_info")){
					try {
						JSONObject res1 = new JSONObject(res);
						// A reply without a user object throws and is only logged, so the values
						// prefilled in onCreate stay on screen.
						JSONObject user = res1.getJSONObject("user");
						setData(user);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Redraws the form from a server user object and wires the handlers that onCreate does not.
	 * Most keys are read with getString, which throws when a key is missing. The catch at the end
	 * then skips everything after that key, badges included. friend_verify, ali_count and the
	 * validate object are read in ways that do not throw when absent.
	 */
	private void setData(JSONObject user) {
		try {
			View v = findViewById(R.id.head_v);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					getPermission();
					
					AndroidTool.isAddLine("user_avatar");
				}
			});

			final TextView tv = (TextView) findViewById(R.id.gender_tv);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showGenderChooseDialog();
				}
			});

			String str = user.getString("gender");
			if ("male".equals(str)) {
				tv.setText("男");
			} else if ("female".equals(str)) {
				tv.setText("女");
			}
			
			final TextView tv1 = (TextView) findViewById(R.id.birth_tv);
			tv1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AndroidTool.isAddLine("brith");
					
					TextView tv = (TextView) findViewById(R.id.birth_tv);
					showDatePickerDialog(tv.getText().toString());
				}
			});

			str = user.getString("birthday");
			if (str != null && str.length() > 0)
				tv1.setText(str);

			final TextView tv2 = (TextView) findViewById(R.id.phone_tv);

			str = user.getString("phone");
			if (str != null && str.length() > 0){
				// Expects at least 11 characters. The middle four are masked, so 12345678901 shows
				// as 123****8901.
				str = str.substring(0, 3) + "****" + str.substring(7, 11);
				tv2.setText(str);
			}
			
			final TextView tv3 = (TextView) findViewById(R.id.name_tv);
			tv3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AndroidTool.isAddLine("nickname");
					
					Intent intent = new Intent(ProfileActivity.this, EditActivity.class);
					intent.putExtra("title", R.string.nickname);
					intent.putExtra("content", ((TextView) findViewById(R.id.name_tv)).getText().toString());
					startActivityForResult(intent, NICKNAME);

				}
			});
			
			str = user.getString("nickname");
			if (str != null && str.length() > 0) tv3.setText(str);

			final TextView tv4 = (TextView) findViewById(R.id.school_tv);
			str = user.getString("school");
			if (str != null && str.length() > 0) tv4.setText(str);
			tv4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AndroidTool.isAddLine("school");
					
					Intent intent = new Intent(ProfileActivity.this,
							ChooseSchoolActivity.class);
					startActivityForResult(intent, SCHOOL);
				}
			});

			str = user.getString("school");
			if (str != null && str.length() > 0)
				tv4.setText(str);
						
			
			final TextView tv5 = (TextView) findViewById(R.id.location_tv);
			tv5.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					AndroidTool.isAddLine("district");

					Intent intent = new Intent(ProfileActivity.this,ChooseLocationActivity.class);
					startActivityForResult(intent, LOCATION);
				}
			});

			String s1 = null;
			String s2 = null;
			String s3 = null;
			str = user.getString("province");

			if (str != null && str.length() > 0)
				s1 = str;

			str = user.getString("city");
			if (str != null && str.length() > 0)
				s2 = str;

			str = user.getString("district");
			if (str != null && str.length() > 0)
				s3 = str;
			
			// Joins only a leading run of parts. Province, city and district give P-C-D. A missing
			// city drops the district as well. A missing province leaves the view empty.
			str = "";

			if (s1 != null && s1.length() > 0) {
				str = s1;

				if (s2 != null && s2.length() > 0) {
					str = s1 + "-" + s2;

					if (s3 != null && s3.length() > 0) {
						str += "-" + s3;
					}
				}
			}
			tv5.setText(str);
			
			/*获取加好友验证信息*/
			String friendVerify = user.optString("friend_verify");
			// An absent or unknown setting leaves the label as it was.
			if(friendVerify.equals("none")){
				verification_tv.setText("所有人可加");
			}else if(friendVerify.equals("rose")){
				verification_tv.setText("送玫瑰可加");
			}else if(friendVerify.equals("diamond")){
				verification_tv.setText("送钻石可加");
			}

			str = user.getString("avatar");
			Log.e(TAG, str);
			if (str != null && str.length() > 0) {
				DelayedImageView pic = (DelayedImageView) findViewById(R.id.head);
				// The stored avatar key is turned into a thumbnail URL and drawn cropped to a
				// circle.
				Glide.with(this)
					.load(Uri.parse("https://cdn.app-host.example/%40"+str+"-thumb128"))
					.transform(new CircleTransformt(this)).into(pic);
			}				
			
			str = user.getString("avatar_pendant");
			Log.e(TAG, str);
			if (str != null && str.length() > 0) {
				ImageView pic = (ImageView) findViewById(R.id.pendant_iv);
				Glide.with(this).load("https://cdn.app-host.example/%40"+str).into(pic);
			}	
			
			invite_code = user.getString("invite");
			TextView tv6 = (TextView) findViewById(R.id.invite_tv);
			if(invite_code != null && invite_code.length() > 0) {
				tv6.setText(invite_code);
			}
			
			TextView tv7 = (TextView) findViewById(R.id.alipay_tv);
			tv7.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AndroidTool.isAddLine("alipay");
					
					// Binding opens only while ali_bind is false in SharedData. After that, taps
					// do nothing.
					if(!SharedData.getInstance().getBooleanDefValueFalse("ali_bind")){
						Intent intent = new Intent(ProfileActivity.this,BindingAlipayActivity.class);
						startActivityForResult(intent,BING_ALPAY);
					}
				}
			});
			
			if(user.has("ali_count")){
				str = user.getString("ali_count");
				if(str != null && str.length() > 0){
					
					// Same masking as the BING_ALPAY result: first three characters, ****, then
					// the last three.
					if(str.length() > 6){
						str = str.substring(0, 3) + "****" + str.substring(str.length() - 3, str.length());
					}
					tv7.setText(str);
					ImageView img8 = (ImageView)findViewById(R.id.icon08);
					img8.setVisibility(View.GONE);
				}
			}
				
			str = user.getString("astro");
			TextView tv8 = (TextView)findViewById(R.id.constellation_tv);
			if(str != null && str.length() > 0){
				tv8.setText(str);					
			}
			
			RelativeLayout re_pendant = (RelativeLayout) findViewById(R.id.pendant_re);
			re_pendant.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProfileActivity.this,PendantActivity.class);
					startActivity(intent);
				}
			});
			
			Button invite_btn = (Button) findViewById(R.id.invite_btn);
			invite_btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (invite_code != null && invite_code.length() > 0) {
						Intent intent = new Intent(ProfileActivity.this,InviteActivity.class);
						intent.putExtra("invite_code", invite_code);
						startActivity(intent);
					}else{
						showToast("您没有邀请码！");
					}
				}
			});
			
			RelativeLayout ver_re = (RelativeLayout) findViewById(R.id.ver_re);
			ver_re.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showCreateDialog();
				}
			});
			
			/*更新头像旁的头像挂件*/
			str = user.getString("pendant_name");
			if (str != null && str.length() > 0) pendant_name_tv.setText(str);

			// validate changes only when the nested object carries it. Otherwise the previous or
			// starting value selects the flags.
			if (user.has("validate_user_borrow") && user.getJSONObject("validate_user_borrow").has("validate") ) {
				validate = user.getJSONObject("validate_user_borrow").getString("validate");
			}
			
			// Each listed code sets the six badge flags as shown. 0 and any code not listed set
			// all six true.
			if(validate.equals("0")){
				is_navigation_phone = true;
				is_navigation_email = true;
				is_navigation_idcard = true;
				is_navigation_status = true;
				is_navigation_video = true;
				is_navigation_realname = true;
			} else if (validate.equals("950001")){
				is_navigation_phone = false;
				is_navigation_email = true;
				is_navigation_idcard = true;
				is_navigation_status = false;
				is_navigation_video = false;
				is_navigation_realname = false;
			} else if (validate.equals("950002")){
				is_navigation_phone = false;
				is_navigation_email = false;
				is_navigation_idcard = false;
				is_navigation_status = false;
				is_navigation_video = false;
				is_navigation_realname = false;
			} else if (validate.equals("950003")){
				is_navigation_phone = true;
				is_navigation_email = true;
				is_navigation_idcard = true;
				is_navigation_status = true;
				is_navigation_video = false;
				is_navigation_realname = false;
			} else if (validate.equals("950004")){
				is_navigation_phone = false;
				is_navigation_email = true;
				is_navigation_idcard = false;
				is_navigation_status = false;
				is_navigation_video = false;
				is_navigation_realname = false;
			} else if (validate.equals("950005")){
				is_navigation_phone = true;
				is_navigation_email = true;
				is_navigation_idcard = true;
				is_navigation_status = false;
				is_navigation_video = false;
				is_navigation_realname = false;
			} else if (validate.equals("950030")){
				is_navigation_phone = true;
				is_navigation_email = true;
				is_navigation_idcard = true;
				is_navigation_status = true;
				is_navigation_video = true;
				is_navigation_realname = false;
			} else if (validate.equals("940005")){
				is_navigation_phone = false;
				is_navigation_email = false;
				is_navigation_idcard = false;
				is_navigation_status = false;
				is_navigation_video = false;
				is_navigation_realname = false;
			} else if (validate.equals("880014") || validate.equals("880017")){
				is_navigation_phone = false;
				is_navigation_email = false;
				is_navigation_idcard = false;
				is_navigation_status = false;
				is_navigation_video = false;
				is_navigation_realname = false;
			} else {
				is_navigation_phone = true;
				is_navigation_email = true;
				is_navigation_idcard = true;
				is_navigation_status = true;
				is_navigation_video = true;
				is_navigation_realname = true;
			}
			
			// Repaints the badges from the flags just set.
			setSurongCertification();
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("@!&@!&(", e.toString());
		}
	}
	
	@Override
	public void onClick(View v) {
		// Handles taps on the verification rows from init and on the friend-setting sheet from
		// showCreateDialog. A verification row opens its activity only while its flag is false.
		// The phone row always shows a message instead, and the emergency contact row always
		// opens.
		switch (v.getId()) {
		// 邮箱
		case R.id.email_linear:
			if (!is_navigation_email) {
				Intent intent = new Intent(this, EmailActivity.class);
				intent.putExtra("type", "email");
				startActivity(intent);
			}

			break;
		case R.id.idcard_linear:
			if (!is_navigation_idcard) {
				Intent intent_idcard = new Intent(this, EmailActivity.class);
				intent_idcard.putExtra("type", "idcard");
				startActivity(intent_idcard);
			}

			break;
		case R.id.phone_linear:
			showToast("手机号不需要认证");
			break;
		case R.id.status_linear:
			if (!is_navigation_status) {
				startActivity(new Intent(this, SchoolRoolActivity.class));
			}
			break;
		case R.id.video_linear:
			if (!is_navigation_video) {
				startActivity(new Intent(this, VideoApproveActivity.class));
			}
			break;
		case R.id.realname_linear:
			if (!is_navigation_realname) {
				startActivity(new Intent(this, RealNameActivity.class));
			}
			break;
		case R.id.emergency_contact_linear:
			startActivity(new Intent(this, EmergencyContactActivity.class));
			break;
		case R.id.dialog_none_relative:
			// Each sheet choice closes the sheet before sending its setting. taskComplete updates
			// the label when the server accepts it.
			dissDialog();
			getContent("friend_verify.json","none");
			break;
		case R.id.dialog_rose_relative:
			dissDialog();
			getContent("friend_verify.json","rose");
			break;
		case R.id.dialog_diamond_relative:
			dissDialog();
			getContent("friend_verify.json","diamond");
			break;
		case R.id.dialog_cancel_relative:
			dissDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks only the camera permission. On API 23 and up without it, camera and storage are both
	 * requested under code 100, and PermissionGen later calls doSomething or doFailSomething.
	 * Otherwise the chooser opens at once.
	 */
	public void getPermission() {
		boolean isAllGranted = false;
        String CAMERA = Manifest.permission.CAMERA;
        PackageManager pkgManager = getPackageManager();
        boolean cameraGranted = pkgManager.checkPermission(CAMERA, getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (cameraGranted) {
            isAllGranted = true;
        } else {
        	isAllGranted = false;
        }
        // 6.0及以上且未授予相机权限时先申请权限
        if (Build.VERSION.SDK_INT >= 23 && !isAllGranted) {
            PermissionGen.with(this)
                    .addRequestCode(100)
                    .permissions(
                            Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    .request();
        }else{
			showChooseDialog();
        }
	}
	
	/**
	 * Paints each badge icon blue when its flag is true and white otherwise, then colors the
	 * matching label ver_blue or gray. The status flag colors edu_tv. init must have found these
	 * views first.
	 */
	private void setSurongCertification() {
		int mPhone = R.mipmap.personalpage_phone_white;
		if(is_navigation_phone){
			mPhone = R.mipmap.personalpage_phone_blue;
		}else{
			mPhone = R.mipmap.personalpage_phone_white;
		}
		navigation_phone_img.setImageResource(mPhone);
		
		int mEmail = R.mipmap.personalpage_mail_white;
		if(is_navigation_email){
			mEmail = R.mipmap.personalpage_mail_blue;
		}else{
			mEmail = R.mipmap.personalpage_mail_white;
		}
		navigation_email_img.setImageResource(mEmail);
		
		
		int mIdcard = R.mipmap.personalpage_idcard_white;
		if(is_navigation_idcard){
			mIdcard = R.mipmap.personalpage_idcard_blue;
		}else{
			mIdcard = R.mipmap.personalpage_idcard_white;
		}
		navigation_idcard_img.setImageResource(mIdcard);
		
		
		int mStatus = R.mipmap.personalpage_status_white;
		if(is_navigation_status){
			mStatus = R.mipmap.personalpage_status_blue;
		}else{
			mStatus = R.mipmap.personalpage_status_white;
		}
		navigation_status_img.setImageResource(mStatus);
		
		
		int mVideo = R.mipmap.personalpage_video_white;
		if(is_navigation_video){
			mVideo = R.mipmap.personalpage_video_blue;
		}else{
			mVideo = R.mipmap.personalpage_video_white;
		}
		navigation_video_img.setImageResource(mVideo);

		int mRealname = R.mipmap.personalpage_realname_white;
		if(is_navigation_realname){
			mRealname = R.mipmap.personalpage_realname_blue;
		}else{
			mRealname = R.mipmap.personalpage_realname_white;
		}
		navigation_realname_img.setImageResource(mRealname);
		
		

		int mPhoneTv = R.color.gray;
		if(is_navigation_phone){
			mPhoneTv = R.color.ver_blue;
		}else{
			mPhoneTv = R.color.gray;
		}
		phone_tv.setTextColor(getResources().getColor(mPhoneTv));
		
		int mEamilTv = R.color.gray;
		if(is_navigation_email){
			mEamilTv = R.color.ver_blue;
		}else{
			mEamilTv = R.color.gray;
		}
		email_tv.setTextColor(getResources().getColor(mEamilTv));
		
		int mIdcardTv = R.color.gray;
		if(is_navigation_idcard){
			mIdcardTv = R.color.ver_blue;
		}else{
			mIdcardTv = R.color.gray;
		}
		idcard_tv.setTextColor(getResources().getColor(mIdcardTv));
		
		int mStatusTv = R.color.gray;
		if(is_navigation_status){
			mStatusTv = R.color.ver_blue;
		}else{
			mStatusTv = R.color.gray;
		}
		edu_tv.setTextColor(getResources().getColor(mStatusTv));
		
		int mVideoTv = R.color.gray;
		if(is_navigation_video){
			mVideoTv = R.color.ver_blue;
		}else{
			mVideoTv = R.color.gray;
		}
		video_tv.setTextColor(getResources().getColor(mVideoTv));
		
		int mRealnameTv = R.color.gray;
		if(is_navigation_realname){
			mRealnameTv = R.color.ver_blue;
		}else{
			mRealnameTv = R.color.gray;
		}
		realname_tv.setTextColor(getResources().getColor(mRealnameTv));
		
		
	}
	
	/**
	 * Builds a bottom sheet for the friend-request setting. Its four rows use this activity as
	 * click listener, so choices arrive in onClick by view id. The dialog is kept in a field so
	 * dissDialog can close it, and each call replaces that reference.
	 */
	public void showCreateDialog() {
		dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_friend,
				null);

		RelativeLayout dialog_none_relative = (RelativeLayout) view
				.findViewById(R.id.dialog_none_relative);
		RelativeLayout dialog_rose_relative = (RelativeLayout) view
				.findViewById(R.id.dialog_rose_relative);
		RelativeLayout dialog_diamond_relative = (RelativeLayout) view
				.findViewById(R.id.dialog_diamond_relative);
		RelativeLayout dialog_cancel_relative = (RelativeLayout) view
				.findViewById(R.id.dialog_cancel_relative);

		dialog_cancel_relative.setOnClickListener(this);
		dialog_none_relative.setOnClickListener(this);
		dialog_rose_relative.setOnClickListener(this);
		dialog_diamond_relative.setOnClickListener(this);

		dialog.setContentView(view);

		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style);
		dialog.show();

	}

	public void dissDialog() {
		// Safe to call when no sheet was ever built or it is already closed.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the result to PermissionGen, which calls the method annotated with the matching
        // request code.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
	
	@PermissionSuccess(requestCode = 100)
    public void doSomething() {
		// Called by PermissionGen once the request with code 100 is granted.
		showChooseDialog();
    }
    
	@PermissionFail(requestCode = 100)
    public void doFailSomething() {
        // Called when the request is refused. Offers to open this app's system settings page, or
        // to close the alert.
        showAlertDlg("使用相册和拍照功能，请开启拍照和读取手机储存权限",
                R.string.set,
                new View.OnClickListener() {
					@Override
					public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
					}
                },
                R.string.refuse,
                new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeAlertDlg();
					}
				},
                true);
    }

	/**
	 * DatePickerDialog whose onStop is empty, so the superclass's stop handling does not run when
	 * the dialog stops.
	 */
	public class MyDatePickDialog extends DatePickerDialog {
		public MyDatePickDialog(Context context, DatePickerDialog.OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}

		@Override
		protected void onStop() {

		}
	}
}
