/*
 * Lets the user report an item by ticking up to six reasons and optionally adding a note. onCreate
 * reads the item id and the type from the intent, and initView wires the views and asks for the
 * reason options. The options reply fills idList and the six labels. The commit button sends
 * report.json only once every ticked box has its id in idList. taskWorking builds each request and
 * picks the endpoint from type, and taskComplete handles both replies, choosing by the first url
 * element.
 */
package com.elberex.assist;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements TaskListener {

	/**
	 * Labels for the six reasons; tv01 shows the name of the first option in the options reply,
	 * tv02 the second, and so on.
	 */
	private TextView tv01,tv02,tv03,tv04,tv05,tv06;
	/**
	 * Ticking box01 selects the reason whose id is idList.get(0), box02 selects idList.get(1), and
	 * so on up to box06.
	 */
	private CheckBox box01,box02,box03,box04,box05,box06;
	private RelativeLayout edit_re;
	private EditText edit_ins;
	private Button commit_btn;
	/**
	 * Item id from the intent; sent as the task id or placed in the topic path, depending on type.
	 */
	private String id;
	/**
	 * Sent as type_name when loading options and compared with "reprot" when posting to pick the
	 * endpoint.
	 */
	private String type;
	/**
	 * Option ids in reply order, read by position. It stays empty until the options reply arrives,
	 * so the commit check refuses any ticked box until then.
	 */
	private List<String> idList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, since window features can't be requested once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setAsyncListener(this);
		setContentView(R.layout.activity_report);
		showTopbarLeftbtn(true);
		setStatusBarColor(R.color.topbar_bg);
		setTopbarTitle("举报", null);
		setTopbarLeftBackBtn();
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");
		idList = new ArrayList<String>();

		initView();
	}

	private void initView() {
		box01 = (CheckBox) findViewById(R.id.box01);
		box02 = (CheckBox) findViewById(R.id.box02);
		box03 = (CheckBox) findViewById(R.id.box03);
		box04 = (CheckBox) findViewById(R.id.box04);
		box05 = (CheckBox) findViewById(R.id.box05);
		box06 = (CheckBox) findViewById(R.id.box06);
		tv01 = (TextView) findViewById(R.id.textView1);
		tv02 = (TextView) findViewById(R.id.textView2);
		tv03 = (TextView) findViewById(R.id.textView3);
		tv04 = (TextView) findViewById(R.id.textView4);
		tv05 = (TextView) findViewById(R.id.textView5);
		tv06 = (TextView) findViewById(R.id.textView6);
		edit_re = (RelativeLayout) findViewById(R.id.edit_re);
		edit_ins = (EditText) findViewById(R.id.edit_ins);
		// Tapping the area around the note toggles the soft keyboard: it shows the keyboard if
		// hidden and hides it if shown.
		edit_re.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager m = (InputMethodManager) edit_ins.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		commit_btn = (Button) findViewById(R.id.commit_btn);
		commit_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!box01.isChecked() && !box02.isChecked() && !box03.isChecked() && !box04.isChecked() &&!box05.isChecked() && !box06.isChecked()){
					showToast("请选择一个举报理由");
					return;
				}
				// Every ticked box needs the option id for its position.
				if((box01.isChecked() && idList.size() < 1) || (box02.isChecked() && idList.size() < 2) || (box03.isChecked() && idList.size() < 3) || (box04.isChecked() && idList.size() < 4) || (box05.isChecked() && idList.size() < 5) || (box06.isChecked() && idList.size() < 6)){
					showToast("举报理由未加载，请稍后再试");
					return;
				}
				// The dialog is closed in taskComplete when the report.json reply arrives.
				showProgressDlg();
				getContent("report.json");
			}
		});

		// Loads the reason options once per screen; taskWorking builds the query from the type
		// field.
		getContent("utilities/options.json", this.type);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("report ");
		// The page name, trailing space included, must match the one passed to onPageEnd in
		// onPause.
		MobclickAgent.onPageStart("report ");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("report ");
		MobclickAgent.onPause(this);
	}

	@Override
	public String taskWorking(String[] url) {
		String responseString = null;
		// Used only in the topics branch below.
		String userId = SharedData.getInstance().getString("user_id");
		if(url[0].equals("report.json")){
			Map<String, String> map = new HashMap<String, String>();
			StringBuffer stringBuffer = new StringBuffer();
			// Ticked ids are joined in box order with "|". For example, boxes 1 and 3 with ids "4"
			// and "7" give "4|7". The click handler sends only when every ticked box has its idList
			// entry.
			if(box01.isChecked()){
				stringBuffer.append(idList.get(0));
			}
			if(box02.isChecked()){
				if(stringBuffer.length() == 0){
					stringBuffer.append(idList.get(1));
				}else{
					stringBuffer.append("|" + idList.get(1));
				}
			}
			if(box03.isChecked()){
				if(stringBuffer.length() == 0){
					stringBuffer.append(idList.get(2));
				}else{
					stringBuffer.append("|" + idList.get(2));
				}
			}
			if(box04.isChecked()){
				if(stringBuffer.length() == 0){
					stringBuffer.append(idList.get(3));
				}else{
					stringBuffer.append("|" + idList.get(3));
				}
			}
			if(box05.isChecked()){
				if(stringBuffer.length() == 0){
					stringBuffer.append(idList.get(4));
				}else{
					stringBuffer.append("|" + idList.get(4));
				}
			}
			if(box06.isChecked()){
				if(stringBuffer.length() == 0){
					stringBuffer.append(idList.get(5));
				}else{
					stringBuffer.append("|" + idList.get(5));
				}
			}
			// Type "reprot" posts to the tasks endpoint with id and report_type_id. Any other type
			// posts to the topic path built from id, with the user id and type_id.
			if (this.type.equals("reprot")){
				map.put("id", id);//任务ID
				map.put("report_type_id", stringBuffer.toString());
				// The note is sent only when it is not blank and not the literal text "null", and
				// it is trimmed first.
				if (!edit_ins.getText().toString().trim().isEmpty()&&!edit_ins.getText().toString().equals("null"))map.put("description",edit_ins.getText().toString().trim());
				responseString = WebTool.post("https://www.api-host.example/api/v1/tasks/" + url[0], map);
			}else {
				map.put("user_id", userId);//用户ID
				map.put("type_id", stringBuffer.toString());
				if (!edit_ins.getText().toString().trim().isEmpty()&&!edit_ins.getText().toString().equals("null"))map.put("description",edit_ins.getText().toString().trim());
				responseString = WebTool.post("https://www.api-host.example/api/v1/topics/"+id+"/" + url[0], map);

			}
		}else if (url[0].equals("utilities/options.json")){
			// Options are fetched by GET with type as type_name; for example, type "x" requests
			// utilities/options.json?type_name=x.
			String str = "https://www.api-host.example/api/v1/"+url[0]+"?type_name="+this.type;
			responseString = WebTool.getResponseString(str, null);
		}

		return responseString;
	}

	@Override
	public void taskComplete(String result, String[] url) {
		Log.e("report", "taskComplete: " + result );
		// Code 0 shows the server message and closes the screen. 401 logs the user out. Any other
		// code shows the message and keeps the screen open for another try. A body that is not
		// JSON shows a failure message.
		if(url[0].equals("report.json")){
			// Closed before parsing, so the dialog goes away on success, on an error code and on a
			// bad body.
			removeProgressDlg();
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("code");
				if(code == 0){
					String msg = jsonObject.optString("msg");
					showToast(msg);
					finish();
				}else if(code == 401){
					AndroidTool.logout(this, "账号在别处登录");
				}else{
					String msg = jsonObject.optString("msg");
					showToast(msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("举报失败，请稍后再试");
			}
		}else if (url[0].equals("utilities/options.json")){
			// Only a non-null string from AndroidTool.respeons is parsed. On null the labels keep
			// their layout text and idList stays empty.
			String newString = AndroidTool.respeons(this, result);
			if (newString != null) {
				try {
					JSONObject jsonObject = new JSONObject(newString);
					JSONArray options = jsonObject.getJSONArray("options");
					// Every option id is added, but only the first six get a label. For example,
					// eight options give idList size 8 and fill tv01 to tv06.
					for (int i =0;i<options.length();i++){
						idList.add(options.getJSONObject(i).getString("id"));
						switch (i){
							case 0:
								tv01.setText(options.getJSONObject(i).getString("name"));
							break;
							case 1:
								tv02.setText(options.getJSONObject(i).getString("name"));
								break;
							case 2:
								tv03.setText(options.getJSONObject(i).getString("name"));
								break;
							case 3:
								tv04.setText(options.getJSONObject(i).getString("name"));
								break;
							case 4:
								tv05.setText(options.getJSONObject(i).getString("name"));
								break;
							case 5:
								tv06.setText(options.getJSONObject(i).getString("name"));
								break;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
