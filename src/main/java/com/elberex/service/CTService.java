package com.elberex.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;

import com.elberex.bean.TaskBean;
import com.elberex.image.ImageTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.WebTool;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes a task in the background. It uploads the local images that still need it, swaps their
 * paths in the list for the returned keys, then posts the task form. Progress and results go out
 * as broadcasts on "android.intent.action.MY_RECEIVER" with a "response" extra.
 */
public class CTService extends IntentService {

	/**
	 * 1-based position in urlList of the next image to upload; 0 means none is left.
	 */
	private int selPic = 0;
	private String token;
	/**
	 * 0-based index of the image being uploaded, set to selPic - 1.
	 */
	private int indexbp = 0;
	private int firstselPic = 0;
	private RequestBody body;
	private StringBuffer postbody ;
	private FormBody.Builder requestBody ;
	private HashMap<String, String> hashMap;
	private String s;
	private TaskBean taskentity;

	private ArrayList<String> urlList;
	private String isre = "";

	public CTService() {
		super("CTService");
	}


	@Override
	protected void onHandleIntent(Intent intent) {
		hashMap = new HashMap<String, String>();
		taskentity = (TaskBean) intent.getSerializableExtra("task");
		String desc = taskentity.getDesc();
		String money = taskentity.getMoney();
		String addr = taskentity.getAddr();
		String latitude = taskentity.getLatitude();
		String longitude =taskentity.getLongitude();
		String date = taskentity.getDate();
		String tag = taskentity.getTag();
		String task_type = taskentity.getTask_type();
		String addr_memo =taskentity.getAddr_memo();
		String user_lat = taskentity.getUser_lat();
		String user_lng = taskentity.getUser_lng();
		String task_action = taskentity.getTask_action();
		postbody = new StringBuffer();
		urlList = new ArrayList<String>();
		if (taskentity.getUrlList()!=null){
			urlList = taskentity.getUrlList();
		}
		// isre must not be null. Only "yes" adds task_action below, and isre also picks the upload
		// filter in getUploadImage.
		isre = taskentity.getIsre();
		requestBody = new FormBody.Builder();
		requestBody.add("task[name]", desc);
		requestBody.add("task[price]", money);
		requestBody.add("task[addr]", addr);
		requestBody.add("task[latitude]", latitude);
		requestBody.add("task[longitude]", longitude);
		requestBody.add("task[begin_at]", date);
		requestBody.add("tag", tag);
		requestBody.add("task[addr_memo]", addr_memo);
		requestBody.add("task[user_lat]", user_lat);
		requestBody.add("task[user_lng]", user_lng);
		requestBody.add("task[task_type]", task_type);
		if (isre.equals("yes")) {
			requestBody.add("task_action",task_action );
		}
		creatTask();

	}

	

	private void creatTask() {

		Intent intent07 = new Intent();
		intent07.setAction("android.intent.action.MY_RECEIVER");
		intent07.putExtra("response", "show");
		sendBroadcast(intent07);
		// The upload token is fetched only when at least one image needs uploading.
		selPic = getUploadImage(0);


		firstselPic = selPic;
		if (firstselPic>0) {

			String loca = WebTool
					.getResponseString(
							"https://www.service.example/api/v1/utilities/uploadtoken.json", null);

			try {
				JSONObject jsonObject = new JSONObject(loca == null ? "{}" : loca);

				int code = jsonObject.optInt("code");

				if (code == 0) {

					String data = jsonObject.getJSONObject("data").toString();

					JSONObject node = new JSONObject(data);
					token = node.optString("token");

				} else if (code == 401) {
					Intent intent06 = new Intent();
					intent06.setAction("android.intent.action.MY_RECEIVER");
					intent06.putExtra("response", "用户认证失败");
					sendBroadcast(intent06);
					return;
				} else {
					String msg = jsonObject.optString("msg");
					Intent intent08 = new Intent();
					intent08.setAction("android.intent.action.MY_RECEIVER");
					intent08.putExtra("response", msg);
					sendBroadcast(intent08);
					return;

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Intent intent13 = new Intent();
				intent13.setAction("android.intent.action.MY_RECEIVER");
				intent13.putExtra("response", "fail");
				sendBroadcast(intent13);
				return;
			}
		}
		// Leaves only through break; it goes round only while images remain to upload.
		while (true) {
			try {
				if (selPic > 0) {
					s = getUrl();// 上传图片并取得返回结果
					JSONObject node = new JSONObject(s == null ? "{}" : s);
					String url = node.optString("key");

					if (url.length() == 0) {
						Intent intent12 = new Intent();
						intent12.setAction("android.intent.action.MY_RECEIVER");
						intent12.putExtra("response", "fail");
						sendBroadcast(intent12);
						break;
					}

					if (url != null) {
						// Replaces the local path with the uploaded key so the form below sends
						// keys, not paths.
						urlList.set(indexbp, url);
					}
					// selPic is 1-based, so using it as the start index resumes the scan just
					// after the entry replaced above.
					selPic = getUploadImage(selPic);
					if (selPic > 0) {
						indexbp = selPic - 1;
						s = getUrl();
					} else {
						// Every entry is sent, both uploaded keys and entries the filter skipped.
						for (int i= 0 ; i<urlList.size();i++){
							requestBody.add("task[image_urls][]",urlList.get(i));
						}

						String userid = SharedData.getInstance().getString("user_id");
						body = requestBody.build();

						String re = WebTool.postTask("https://www.service.example/api/v1/users/"
								+ userid + "/" + "tasks.json", body);

						JSONObject jsonObject = new JSONObject(re == null ? "{}" : re);

						int code = jsonObject.optInt("code");

						if (code == 0) {

							String data = jsonObject.getJSONObject("data")
									.toString();

							JSONObject node01 = new JSONObject(data);

							// A success code without a "task" object is reported as a failure.
							if (node01.optJSONObject("task") == null) {
								Intent intent11 = new Intent();
								intent11.setAction("android.intent.action.MY_RECEIVER");
								intent11.putExtra("response", "fail");
								sendBroadcast(intent11);
								break;
							} else {

								Intent intent03 = new Intent();
								intent03.setAction("android.intent.action.MY_RECEIVER");
								intent03.putExtra("response", "success");
								sendBroadcast(intent03);

								// Credit details go out in a second broadcast after "success".
								if (node01.has("credit")) {

									String credit_des = node01.getJSONObject("credit").getString("description");

									String credit_score = node01.getJSONObject("credit").getString("credit");

									Intent intent05 = new Intent();
									intent05.setAction("android.intent.action.MY_RECEIVER");
									intent05.putExtra("response", "credit");
									intent05.putExtra("credit_des", credit_des);
									intent05.putExtra("credit_score", credit_score);
									sendBroadcast(intent05);
								}
							}

						} else if (code == 401) {
							Intent intent09 = new Intent();
							intent09.setAction("android.intent.action.MY_RECEIVER");
							intent09.putExtra("response", "用户认证失败");
							sendBroadcast(intent09);
						} else if (code == 890017) {
							Intent intent10 = new Intent();
							intent10.setAction("android.intent.action.MY_RECEIVER");
							intent10.putExtra("response", "fail");
							sendBroadcast(intent10);
							break;
						} else {
							String msg = jsonObject.optString("msg");
							Intent intent10 = new Intent();
							intent10.setAction("android.intent.action.MY_RECEIVER");
							intent10.putExtra("response", msg);
							sendBroadcast(intent10);

						}
						break;
					}
				}else {
					// No image needed uploading, so the list is posted as given.
					for (int i= 0 ; i<urlList.size();i++){
						requestBody.add("task[image_urls][]",urlList.get(i));
					}

					String userid = SharedData.getInstance().getString("user_id");
					body = requestBody.build();

					String re = WebTool.postTask("https://www.service.example/api/v1/users/"
							+ userid + "/" + "tasks.json", body);

					JSONObject jsonObject = new JSONObject(re == null ? "{}" : re);

					int code = jsonObject.optInt("code");

					if (code == 0) {

						String data = jsonObject.getJSONObject("data")
								.toString();

						JSONObject node01 = new JSONObject(data);

						if (node01.optJSONObject("task") == null) {
							Intent intent11 = new Intent();
							intent11.setAction("android.intent.action.MY_RECEIVER");
							intent11.putExtra("response", "fail");
							sendBroadcast(intent11);
							break;
						} else {

							Intent intent03 = new Intent();
							intent03.setAction("android.intent.action.MY_RECEIVER");
							intent03.putExtra("response", "success");
							sendBroadcast(intent03);

							if (node01.has("credit")) {

								String credit_des = node01.getJSONObject("credit").getString("description");

								String credit_score = node01.getJSONObject("credit").getString("credit");

								Intent intent05 = new Intent();
								intent05.setAction("android.intent.action.MY_RECEIVER");
								intent05.putExtra("response", "credit");
								intent05.putExtra("credit_des", credit_des);
								intent05.putExtra("credit_score", credit_score);
								sendBroadcast(intent05);
							}
						}

					} else if (code == 401) {
						Intent intent09 = new Intent();
						intent09.setAction("android.intent.action.MY_RECEIVER");
						intent09.putExtra("response", "用户认证失败");
						sendBroadcast(intent09);
					} else if (code == 890017) {
						Intent intent10 = new Intent();
						intent10.setAction("android.intent.action.MY_RECEIVER");
						intent10.putExtra("response", "fail");
						sendBroadcast(intent10);
						break;
					} else {
						String msg = jsonObject.optString("msg");
						Intent intent10 = new Intent();
						intent10.setAction("android.intent.action.MY_RECEIVER");
						intent10.putExtra("response", msg);
						sendBroadcast(intent10);

					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Intent intent14 = new Intent();
				intent14.setAction("android.intent.action.MY_RECEIVER");
				intent14.putExtra("response", "fail");
				sendBroadcast(intent14);
				break;
			}
		}


	}

	/**
	 * Uploads the image at selPic - 1 as a JPEG at quality 90 and returns the raw response.
	 * Returns null when the file yields no bitmap or the upload throws. Also resets indexbp.
	 */
	private String getUrl() {
		String resultString = null;
		indexbp = selPic - 1;
		Bitmap bmp = ImageTool.getBitmapFromFile(urlList.get(indexbp),1080.0);
		if (bmp != null) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
				byte[] data = bytes.toByteArray();
				bytes.close();

				resultString = WebTool.uploadImage("https://up.qiniu.com",
						token, data);

			} catch (Exception e) {

			} finally {
				// Frees the bitmap pixels even when the upload throws.
				bmp.recycle();
			}
		}
		return resultString;
	}

	/**
	 * Returns the 1-based position of the first entry at or after sel that needs uploading, or 0
	 * when none does. With isre "no" that is an entry without "-center128"; otherwise it is one
	 * containing "storage". Example: ["a-center128", "/sdcard/b.jpg"], isre "no", sel 0 gives 2.
	 */
	private int getUploadImage(int sel) {
		int selp = 0;
		if (isre.equals("no")){
			for (int i = sel ; i<urlList.size();i++){
				if (!urlList.get(i).contains("-center128")){
					selp = i + 1;
					break;
				}
			}
		}else {
			for (int i = sel ; i<urlList.size();i++){
				if (urlList.get(i).contains("storage")){
					selp = i + 1;
					break;
				}
			}
		}
		return selp;
	}
}
