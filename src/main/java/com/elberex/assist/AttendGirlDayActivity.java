/*
 * Form screen for joining an activity whose id arrives in the "activity_id" extra: nickname,
 * school, category, a declaration text and one photo. A photo comes from the camera or the gallery
 * through onActivityResult, which saves a compressed copy and puts its path in imgPath[0]. submit
 * validates the fields and starts the image upload through BaseActivity's getContent. The request
 * key comes back as params[0] in taskWorking, which does the network call, and in taskComplete.
 * When the upload completes, taskComplete keeps the returned url and starts join.json. A
 * successful join shows a dialog that ends the screen with RESULT_OK.
 */
package com.elberex.assist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.image.DelayedImageView;
import com.elberex.image.ImageTool;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendGirlDayActivity extends BaseActivity implements TaskListener {
	private EditText name_et;
	private EditText detail_edit;
	private String name;
	private String imgurl;
	/**
	 * "0" means no category is chosen yet and submit rejects it; the category dialog sets "1" or
	 * "2".
	 */
	private String type="0";
	private TextView school_tv;
	private String school;

	private String detail;
	/**
	 * The camera output file, set just before the camera is launched and read again in
	 * onActivityResult.
	 */
	private File f;
	private String id;
	private Button submit_btn;
	private Uri uri = null;
	/**
	 * Only slot 0 is filled by picking or by the viewer; upload and validation read slot 0, and
	 * getImgList gathers any non-empty slots.
	 */
	private String[] imgPath = { "", "", "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Translucent status and navigation bars are requested only on API 19 and later.
		if (Build.VERSION.SDK_INT >= 19) {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_attendgirlday);
		setAsyncListener(this);
		showTopbarLeftbtn(true);
		setTopbarLeftbtn(R.drawable.backicon, 0, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// This id is sent as a form field and also forms part of the join URL path.
		id=getIntent().getStringExtra("activity_id");
		name_et = (EditText) findViewById(R.id.name_edit);
		// Prefills the stored nickname only when it is non-empty and puts the cursor after it.
		if (SharedData.getInstance().getString("nick_name") != null
				&& SharedData.getInstance().getString("nick_name").length() > 0) {
			name_et.setText(SharedData.getInstance().getString("nick_name"));
			name_et.setSelection(name_et.getText().length());
		}
		detail_edit = (EditText) findViewById(R.id.detail_edit);
		school_tv=(TextView)findViewById(R.id.school_tv);
		View school_re=(View)findViewById(R.id.shcool_choose);
		if (SharedData.getInstance().getString("user_location") != null
				&& SharedData.getInstance().getString("user_location").length() > 0) {
			school_tv.setText(SharedData.getInstance().getString("user_location"));
		}
		school_re.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent intent =new Intent(AttendGirlDayActivity.this,ChooseSchoolActivity.class);
                startActivityForResult(intent, R.string.school);
			}
		});
		View type_re=(View)findViewById(R.id.type_choose);
		type_re.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes the keyboard of whichever field has focus before the dialog appears.
				if (name_et.hasFocus()) {
					hideSoftInput(name_et);
				} else {
					hideSoftInput(detail_edit);
				}
				showTypeChooseDialog();
			}
		});
		DelayedImageView iv = (DelayedImageView) findViewById(R.id.picture_iv);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a photo already chosen, a tap opens the viewer with deleteId 1; otherwise
				// it offers camera or gallery.
				if (imgPath[0].length() > 0) {
					ArrayList<String> imgList = getImgList();
					Intent it = new Intent(AttendGirlDayActivity.this,
							showBigViewPagerActivity.class);
					it.putStringArrayListExtra("imageList", imgList);
					it.putExtra("deleteId", 1);
					startActivityForResult(it, R.string.big_picture);
				} else {
					showChooseDialog();
				}
			}
		});
		submit_btn=(Button)findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
               submit();
			}
		});
	}
	private void submit(){
		// The button stays disabled during submission. It is re-enabled on each failed check, on a
		// failed upload and when join.json completes.
		submit_btn.setClickable(false);
		name = name_et.getText().toString();
		school= school_tv.getText().toString();
		detail=detail_edit.getText().toString();
		String st = name.trim();
		boolean flag=true;
		// The loop body runs once: each failed check sets flag to false and continues, which ends
		// the loop, and success ends it at the bottom. Only the first failing check shows a toast.
		// A nickname of "  " passes the length check but fails the trimmed check.
		while(flag){
		if (name.length() == 0) {
			showToast("昵称必填");
			submit_btn.setClickable(true);
			flag=false;
			continue;
		} else if (st == null || st.length() == 0) {
			showToast("昵称不能为空");
			submit_btn.setClickable(true);
			flag=false;
			continue;
		}else if(school.length()==0||school.equals("选择学校")){
			showToast("学校名称必填");
			submit_btn.setClickable(true);
			flag=false;
			continue;
		}else if(type.equals("0")){
			showToast("类别必填");
			submit_btn.setClickable(true);
			flag=false;
			continue;
		}else if(detail.length()==0){
			showToast("参加宣言必填");
			submit_btn.setClickable(true);
			flag=false;
			continue;
		}else if(imgPath[0].length()==0){
			showToast("请选择一张照片");
			submit_btn.setClickable(true);
			flag=false;
			continue;
		}else{
			// Only the upload starts here; join.json follows from taskComplete.
			showProgressDlg();
			getContent("utilities/uploadimage.json?platform=android");
		}
		flag=false;
		}
	}
	
	@Override
	public String taskWorking(String[] params) {
		// The photo is scaled through ImageTool with 1080 as its limit and sent as JPEG at quality
		// 90. Any exception returns null, which taskComplete reports as a failure, and the bitmap
		// is recycled either way. A null bitmap falls through to return null as well.
		if (params[0].equals("utilities/uploadimage.json?platform=android")) {
			// 把原图压缩到1080px
			Bitmap bmp = ImageTool.getBitmapFromFile(imgPath[0], 1080);
			if (bmp != null) {
				try {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
					byte[] data = bytes.toByteArray();
					Log.e("图片大小", data.length + "");
					bytes.close();
					return WebTool.uploadFile("http://www.service.example/api/v2/" + params[0], data);
				} catch (Exception e) {
					return null;
				} finally {
					bmp.recycle();
				}
			}
		} else if (params[0].equals("join.json")) {
			// The form carries the uploaded image_url, the category code as tag, and the phone
			// number from SharedData; it is posted to activities/{id}/join.json.
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("id", id));
			formparams.add(new BasicNameValuePair("phone", SharedData
					.getInstance().getString("phone")));
			formparams.add(new BasicNameValuePair("image_url", imgurl));
			formparams.add(new BasicNameValuePair("tag", type));
			formparams.add(new BasicNameValuePair("nickname", name));
			formparams.add(new BasicNameValuePair("school", school));
			formparams.add(new BasicNameValuePair("description", detail));
			return WebTool.postForm("http://www.service.example/api/v2/" + "activities/"+id+"/"+params[0],formparams);
		}
		return null;
	}

	@Override
	public void taskComplete(final String data, String[] params) {
		if (params[0].equals("utilities/uploadimage.json?platform=android")) {
			// A null upload result closes the progress dialog, re-enables the button and stops the
			// chain.
			if (data == null) {
				removeProgressDlg();
				submit_btn.setClickable(true);
				showToast("提交失败");
				return;
			}
			try {
				JSONObject obj = new JSONObject(data);
				// optString returns an empty string when "url" is absent, so imgurl is then empty.
				String url = obj.optString("url");
				if (url != null) {
					imgurl=url;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				removeProgressDlg();
				submit_btn.setClickable(true);
				showToast("提交失败");
				return;
			}
			 // join.json is started only once the upload reply has been parsed, using whatever
			 // imgurl then holds.
			 getContent("join.json");
		}else if (params[0].equals("join.json")) {
			// The dialog is closed and the button re-enabled before the reply is parsed, so a
			// failure below leaves the form usable.
			removeProgressDlg();
			submit_btn.setClickable(true);
			try {
				JSONObject object = new JSONObject(data);
				Log.e("data", data);
				// Only a "response" of "true" shows the status dialog, whose OK button returns
				// info to the caller with RESULT_OK. Other responses show a toast, an "error"
				// object shows its msg, and malformed JSON is only logged.
				if (object.has("response")) {
					if (object.getString("response").equals("true")) {
						String status = object.getString("status");
						final String info = object.getString("info");
						showAlertDlg(status, R.string.ok,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent it = new Intent(AttendGirlDayActivity.this,
												WebViewActivity.class);
										it.putExtra("info", info);
										setResult(RESULT_OK, it);
										finish();
									}
									
								}, 0, null, false);
					} else {
						showToast("提交失败");
					}
				} else if (object.has("error")) {
					showToast(object.getJSONObject("error").getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/** The request codes here are R.string ids; BaseActivity, a FragmentActivity, takes only their low 16 bits. */
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode & 0xffff);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Restores the upper 16 bits stripped in startActivityForResult, borrowed from
		// R.string.school, so the code compares equal to the full R.string ids. This works because
		// these ids share their upper half, the package and type bytes of an Android resource id.
		requestCode |= R.string.school & 0xffff0000;
		if (requestCode == R.string.from_camera) {// 照相机
			if (resultCode == RESULT_OK) {
				try {
					// insertImage copies the captured file into MediaStore and returns its content
					// URI, which is decoded, compressed and saved through ImageTool, then shown.
					Uri u = Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), f.getAbsolutePath(), null,
							null));
					Bitmap bitmap = decodeUriAsBitmap(u);
					if (bitmap != null) {
						String imgPath = ImageTool.saveCamera(bitmap, true);// 压缩并保存在本地
						bitmap.recycle();
						System.gc();
						showSmallImageView(imgPath);
					}

				} catch (FileNotFoundException e) {

					e.printStackTrace();
				}

			}
		} else if (requestCode == R.string.from_album) {// 相册
			if (data != null) {
				if (resultCode == RESULT_OK) {
					uri = data.getData();

					// A gallery pick goes through the same decode, save and show path as the
					// camera.
					Bitmap bitmap = decodeUriAsBitmap(uri);
					if (bitmap != null) {
						String imgPath = ImageTool.saveCamera(bitmap, true);// 压缩并保存在本地
						System.gc();
						Log.e("", imgPath);
						showSmallImageView(imgPath);
					}

				}
			}
		} else if (requestCode == R.string.big_picture) {// 查看大图
			if (resultCode == RESULT_OK) {
				// The viewer returns the photos that remain. An empty list clears every slot and
				// restores the add-picture image, so submit's photo check fails again.
				ArrayList<String> list = data.getStringArrayListExtra("vpList");
				if (list.size() > 0) {
					imgPath[0] = list.get(0);
					showSmallImageView(imgPath[0]);
				} else {
					imgPath[0] = "";
					imgPath[1] = "";
					imgPath[2] = "";
					imgPath[3] = "";
					((DelayedImageView) findViewById(R.id.picture_iv))
							.setImageResource(R.drawable.addpic);
				}

			}

		}else if(requestCode==R.string.school){
			if(data!=null){
			if(resultCode==RESULT_OK){
				TextView tv=(TextView)findViewById(R.id.school_tv);
				// A missing or empty choice leaves the current school text in place.
				if(data.getStringExtra("content")!=null&&data.getStringExtra("content").length()>0){
					tv.setText(data.getStringExtra("content"));
				}
				
			}}
		}
	}

	/**
	 * 图片选择类型
	 */
	private void showChooseDialog() {
		CharSequence[] charSequences = new CharSequence[] { "拍照", "相册", "取消" };
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setIcon(R.drawable.icon)
				.setItems(charSequences, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {// 相机
							// The file is named from the current time in the album directory;
							// EXTRA_OUTPUT tells the camera to write there, and f keeps the path
							// for onActivityResult.
							SimpleDateFormat timeStampFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH.mm.ss");
							String filename = timeStampFormat
									.format(new Date());
							filename = filename + ".jpg";
							String filepath = AndroidTool.getAlbumDir() + "/"
									+ filename;
							f = new File(filepath);
							Uri u = Uri.fromFile(f);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra("orientation", 0);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
							intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
							startActivityForResult(intent, R.string.from_camera);
						} else if (which == 1) {// 相册
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, R.string.from_album);
						}
					}
				}).show();
	}
	/**
	 * 分类
	 */
	private void showTypeChooseDialog(){
		CharSequence[] charSequences=new CharSequence[]{"花样女神","古怪逗逼","取消"};
		new AlertDialog.Builder(this).setTitle("请选择").setIcon(R.drawable.icon)
		.setItems(charSequences, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The third item sets nothing, so the current label and type stay as they were.
				TextView tv=(TextView)findViewById(R.id.type_tv);
				if(which==0){
					tv.setText("花样女神");
					type="1";
				}else if(which==1){
					tv.setText("古怪逗逼");
					type="2";
				}
				
			}
		}).show();
	}
	/**
	 * Uri转bitmap
	 * 
	 * @param uri
	 * @return
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// The stream is opened twice: the first pass reads only the dimensions to choose a sample
		// size for a 640 width, and the second decodes the image. An IOException is logged and
		// whatever bitmap exists then, possibly null, is returned.
		Bitmap bitmap = null;
		try {

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true; // 此处只获取图片的宽高,所以设为true
			InputStream in = getContentResolver().openInputStream(uri);
			try {
				BitmapFactory.decodeStream(in, null, opts);
			} finally {
				if (in != null)
					in.close();
			}

			opts.inSampleSize = calculateInSampleSize(opts, 640); // 缩放尺寸，Math.round:四舍五入取整,不能小于1

			opts.inJustDecodeBounds = false;

			in = getContentResolver().openInputStream(uri);
			try {
				bitmap = BitmapFactory.decodeStream(in, null, opts);
			} finally {
				if (in != null)
					in.close();
			}
			// For a 3000-wide image the sample size is 5; if the decoder uses 4, the result is 750
			// wide. That is over 640, so it is cropped to 640 wide, and the height factor is
			// Math.round(750 / 640) = 1.
			if (bitmap != null && bitmap.getWidth() > 640) {// 如果大于目标尺寸,截取中心
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, 640, bitmap
						.getHeight()
						* Math.round(bitmap.getWidth() / 640));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	private Bitmap bmp;

	/**
	 * 显示缩略图
	 * 
	 * @param img
	 */
	private void showSmallImageView(String img) {
		// The previous thumbnail is recycled before it is replaced. The new one is decoded to the
		// view's measured height, and the path also becomes the photo to upload.
		if (bmp != null)
			bmp.recycle();
		ImageView pic = (ImageView) findViewById(R.id.picture_iv);
		imgPath[0] = img;
		bmp = ImageTool.getBitmapFromFile(img, pic.getMeasuredHeight());
		pic.setImageBitmap(bmp);

	}

	/**
	 * 计算缩放尺度
	 * 
	 * @param options
	 * @param reqWidth
	 * @return
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth) {
		// Only width is considered: 2000 against 640 gives round(3.125) = 3, and any width of 640
		// or less gives 1.
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (width > reqWidth) {
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 获取图片路径
	 * 
	 * @return
	 */
	private ArrayList<String> getImgList() {
		// Gathers non-empty paths in slot order; {"a", "", "", ""} yields ["a"].
		ArrayList<String> list = new ArrayList<String>();
		String path = "";
		for (int i = 0; i < 4; i++) {
			if (imgPath[i].length() > 0) {
				if (imgPath[i].length() > 0)
					path = imgPath[i];
				list.add(path);
			}
		}
		return list;
	}
}
