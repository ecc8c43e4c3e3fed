package com.elberex.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.elberex.bean.TopicBean;
import com.elberex.image.ImageTool;
import com.elberex.utility.MessageCode;
import com.elberex.utility.SharedData;
import com.elberex.utility.WebTool;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the selected images one at a time, then posts a topic with the returned keys. Progress
 * and the result go out as TopicBean events.
 */
public class TopicService extends IntentService {

	private List<String> uList = new ArrayList<String>();
	private ArrayList<String> urlList;
	private String circle_id;
	private String token;
	private String content;
	private int index;

	public TopicService() {
		super("TopicService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		urlList = intent.getStringArrayListExtra("url_list");
		circle_id = intent.getStringExtra("circle_id");
		token = intent.getStringExtra("token");
		content = intent.getStringExtra("content");
		uList.clear();

		// url_list must be present in the intent; uploads run in list order.
		for (int i = 0; i < urlList.size(); i++) {
			String str = getUrl(i);
			if (str == null) {
				continue;
			}

			try {
				JSONObject jsonObject = new JSONObject(str);
				String key = jsonObject.optString("key");
				Log.e("gggh", "onHandleIntent: 我倒这里了");
				if (key.length() > 0) {
					uList.add(key);
					Log.e("gggh", "onHandleIntent: "+key);
					// The second field is the number of keys uploaded so far.
					EventBus.getDefault().post(new TopicBean("0",""+uList.size(),"doing"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String user_id = SharedData.getInstance().getString("user_id");
		FormBody.Builder requestBody = new FormBody.Builder();

		requestBody.add("circle_id", circle_id);
		requestBody.add("author", user_id);
		requestBody.add("title", content);
		// Only images whose upload produced a key are sent.
		for (int i = 0; i < uList.size(); i++) {
			requestBody.add("image_urls[]", uList.get(i));
		}
		String re = WebTool
				.postTask(
						"https://www.service.example/api/v1/topics.json",requestBody.build());

		try {
			JSONObject jsonObject = new JSONObject(re);
			int topResult = jsonObject.optInt("code");
			// Code 0 reports the key count. Any other code reports "failure" and shows the server
			// message.
			if (topResult == 0) {
				EventBus.getDefault().post(new TopicBean("0", uList.size()+"", "done"));
			}else {
				EventBus.getDefault().post(new TopicBean("failure", "", "done"));
				MessageCode.showMsg(getApplicationContext(),jsonObject.getString("msg"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uploads the image as a JPEG at quality 90, as CTService does. Returns null if no bitmap is
	 * decoded or the upload throws.
	 */
	private String getUrl( int i) {
		String resultString = null;
		Bitmap bmp = ImageTool.getBitmapFromFile(urlList.get(i),
				1080.0);
		if (bmp != null) {
			try {
				ByteArrayOutputStream outstr = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, outstr);
				byte[] dataimg = outstr.toByteArray();
				outstr.close();

				resultString = WebTool.uploadImage(
						"https://up.qiniu.com", token, dataimg);

			} catch (Exception e) {

			} finally {
				// Frees the bitmap pixels even when the upload throws.
				bmp.recycle();
			}
		}
		return resultString;
	}
}
