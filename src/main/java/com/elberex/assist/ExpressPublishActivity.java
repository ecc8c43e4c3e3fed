/*
 * Publishes an express-delivery task from a form, or reopens an existing task for republishing
 * when a task id arrives in the intent. In the republish case, initView starts a background fetch;
 * taskWorking downloads the task JSON, and taskComplete passes it to updateTask, which fills the
 * same widgets the user edits. Pressing the publish text runs createTask, which reads the widgets,
 * validates them in a fixed order and, on success, builds a TaskBean in getData and hands it to
 * MainActivity. The map picker feeds the address and coordinates back through onActivityResult,
 * and the date popup writes a "yyyy-MM-dd HH:mm" string that createTask later parses.
 */
package com.elberex.assist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberex.bean.TaskBean;
import com.elberex.pickerview.TimePopupWindow;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressPublishActivity extends BaseActivity implements TaskListener {

	private ImageView iv_cancle;
	private Button btn01;
	private Button btn02;
	private RelativeLayout desc_re;
	private EditText desc_edit;
	private RelativeLayout location_re;
	private TextView location_tv;
	private RelativeLayout houseno_re;
	private EditText houseno_edit;
	private RelativeLayout date_re;
	private TextView date_tv;
	private RelativeLayout money_re;
	private EditText money_edit;
	/**
	 * Request code for the map picker; onActivityResult only acts on results carrying this code.
	 */
	private static final int TASK_LOCATION = 101;
	private String money;
	private String addr;
	private String addr_memo = "";
	private String date;
	private String desc;
	private String tag;
	private String task_type;
	private TimePopupWindow pwTime;
	/**
	 * 1 means the btn01 ("buy") choice and 2 means the btn02 ("sell") choice; getData maps it to
	 * task_type.
	 */
	private int bsSelBtn = 0;
	private String task_id;
	private String latitude;
	private String longitude;
	private TextView ct_tv;
	/**
	 * Set in initView when a task id is present; it decides which image array fills urlMap and the
	 * "republish" flag sent in the TaskBean.
	 */
	private boolean republish=false;
	/**
	 * Four image slots; slot i is stored in urlMap under the key i+1, so keys run "1" to "4".
	 */
	private String[] imgPath = { "", "", "", "" };
	private String[] newImgPath = { "", "", "", "" };

	/**
	 * Filled by createTask just before getData reads its values.
	 */
	private Map<String,String> urlMap=new HashMap<String, String>();
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_publish);
		setAsyncListener(this);
		setTitle("快递");
		setStatusBarColor(R.color.topbar_bg);
		ImageView left_iv = (ImageView) findViewById(R.id.left_iv);
		left_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmExit();
			}
		});
		ct_tv = (TextView) findViewById(R.id.pub_tv);
		ct_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createTask();
			}
		});
		initView();
	}
	public void initView() {
		// A non-empty task_id switches to republish mode and loads that task asynchronously;
		// updateTask later overwrites the fields set below.
		task_id=getIntent().getStringExtra("task_id");
		if(task_id!=null&&task_id.length()>0){
			republish=true;
			getCacheRefresh("taskDetail.json",task_id);
		}
		btn01 = (Button) findViewById(R.id.btn01);
		btn02 = (Button) findViewById(R.id.btn02);
		btn01.setSelected(true);
		bsSelBtn = 1;
		btn01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bsSelBtn = 1;
				btn01.setSelected(true);
				btn02.setSelected(false);
			}
		});
		btn02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				bsSelBtn = 2;
				btn01.setSelected(false);
				btn02.setSelected(true);
			}
		});
		desc_re=(RelativeLayout)findViewById(R.id.desc_re);
		desc_re.setOnClickListener(new ExpressOnclickListener());
		desc_edit=(EditText)findViewById(R.id.desc_edit);

		location_re=(RelativeLayout)findViewById(R.id.location_re);
		location_tv=(TextView)findViewById(R.id.txt_location);
		// A saved default address prefills the location and its coordinates, so the user can
		// publish without opening the map.
		String str=SharedData.getInstance().getString("default_addr");
		if(str!=null&&str.length()>0){
			location_tv.setText(str);
			latitude=SharedData.getInstance().getString("latitude_default");
			longitude=SharedData.getInstance().getString("longitude_default");
		}
		location_re.setOnClickListener(new ExpressOnclickListener());

		houseno_re=(RelativeLayout)findViewById(R.id.houseno_re);
		houseno_re.setOnClickListener(new ExpressOnclickListener());
		houseno_edit=(EditText)findViewById(R.id.edit_houseno);

		date_re=(RelativeLayout)findViewById(R.id.date_re);
		date_re.setOnClickListener(new ExpressOnclickListener());
		date_tv=(TextView)findViewById(R.id.txt_date);

		money_re=(RelativeLayout)findViewById(R.id.money_re);
		money_re.setOnClickListener(new ExpressOnclickListener());
		money_edit=(EditText)findViewById(R.id.txt_money);

		iv_cancle = (ImageView) findViewById(R.id.icon_cancel2);
		iv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				houseno_edit.setText("");
			}
		});

	}
	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("post");
		MobclickAgent.onPageStart("post");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("post");
		MobclickAgent.onPause(this);
	}

	public class ExpressOnclickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The two button cases mirror the listeners set directly on btn01 and btn02; the row
			// cases toggle the keyboard for the field inside the tapped row.
			switch (v.getId()) {
			case R.id.btn01: {
					bsSelBtn = 1;
					btn01.setSelected(true);
					btn02.setSelected(false);
					break;
				}
			case R.id.btn02: {
					bsSelBtn = 2;
					btn01.setSelected(false);
					btn02.setSelected(true);
					break;
				}
				case R.id.desc_re: {
					InputMethodManager m = (InputMethodManager) desc_edit.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}
				case R.id.location_re:
					Intent intent = new Intent(ExpressPublishActivity.this,
							MapActivity.class);
					startActivityForResult(intent, TASK_LOCATION);
					break;
				case R.id.houseno_re: {
					InputMethodManager m = (InputMethodManager) houseno_edit.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}
				case R.id.date_re:{
					TextView tv=(TextView)findViewById(R.id.txt_date);
					// An existing date text reopens the picker at that moment; otherwise the
					// picker starts at the current time.
					if(tv.getText().toString()!=null&&tv.getText().toString().length()>0){
						pwTime = new TimePopupWindow(ExpressPublishActivity.this,
								TimePopupWindow.Type.ALL);
						// 时间选择后回调
						pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
							@Override
							public void onTimeSelect(Date date) {
								tv.setText(ExpressPublishActivity.getTime(date));
							}
						});
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						try {
							// If the text cannot be parsed as "yyyy-MM-dd HH:mm", the exception is
							// printed and no popup is shown.
							Date date01 = df.parse(tv.getText().toString());
							pwTime.showAtLocation(tv, Gravity.BOTTOM, 0, 0, date01);
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					else{
						pwTime = new TimePopupWindow(ExpressPublishActivity.this,
								TimePopupWindow.Type.ALL);
						// 时间选择后回调
						pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
							@Override
							public void onTimeSelect(Date date) {
								tv.setText(ExpressPublishActivity.getTime(date));
							}
						});
						pwTime.showAtLocation(tv, Gravity.BOTTOM, 0, 0, new Date());
					}
					break;
				}
				case R.id.money_re: {
					InputMethodManager m = (InputMethodManager) money_edit.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					break;
				}

			}
		}
	}

	private void createTask() {
		money = money_edit.getText().toString();
		addr = location_tv.getText().toString();
		addr_memo=houseno_edit.getText().toString();
		desc=desc_edit.getText().toString();
		String datestr=date_tv.getText().toString();
		// Year, month and day characters are replaced so a Chinese-style date would also reach the
		// dash form that getTimeFromDate and getSecondsFromTime split on.
		String datestr01=datestr.replace("年","-");		//去除年月日
		String datestr02=datestr01.replace("月","-");
		date=datestr02.replace("日","");
		boolean flag=true;
		// Every branch sets flag to false, so the body runs once per call; the first failing check
		// shows its toast and stops.
		while(flag==true){
			Calendar ca = Calendar.getInstance();
			int year = ca.get(Calendar.YEAR);
			int month = ca.get(Calendar.MONTH) + 1;
			int dayOfMonth = ca.get(Calendar.DAY_OF_MONTH);
			// Day number since the epoch, the same count as getTimeFromDate, so the two can be
			// compared. A difference of 0 means the same calendar day.
			int currtime=AndroidTool.dayNumber(year,month,dayOfMonth);
			// Negative means the chosen day is before today, zero means today, positive means a
			// later day.
			int time=getTimeFromDate(date)-currtime;
			if(desc.length()==0){
				showToast("任务描述必填!");
				flag=false;
			}
			else if(desc.length()>200){
				showToast("任务描述不能超过200字哦!!");
				flag=false;
			}
			else if(money.length()==0){
				showToast("任务金额必填!");
				flag=false;
			}
			else if(!AndroidTool.isNumber(money)||Float.valueOf(money)<1){
				showToast("任务金额至少为1元钱!");
				flag=false;
			}
			else if (Float.valueOf(money)>9999){
				showToast("任务金额必须小于9999");
				flag=false;
			}
			else if(addr.length()==0){
				showToast("任务地点必填!");
				flag=false;
			}
			else if(latitude.length()==0){
				Log.e("ddd", "createTask: 2"+latitude );
				showToast("任务地点必填!");
				flag=false;
			}
			else if(longitude.length()==0){
				Log.e("ddd", "createTask: 3"+longitude);
				showToast("任务地点必填!");
				flag=false;
			}
			else if(date.length()==0){
				showToast("任务开始日期必填!");
				flag=false;
			}
			else if(time<0){
				showToast("任务开始时间必须大于当前时间!");
				flag=false;
			}
			else if(time==0){
				// For today, minutes past midnight are compared and the chosen time must be
				// strictly later: at 14:30 (870) a chosen 14:30 is refused, 14:31 (871) is
				// accepted.
				int hour = ca.get(Calendar.HOUR_OF_DAY);
				int minute = ca.get(Calendar.MINUTE);
				int seconds =hour*60+minute;
				if(getSecondsFromTime(date)>seconds){
					if(republish==false){
						for (int i = 0; i < imgPath.length; i++) {
							if (imgPath[i].length() > 0) {
								urlMap.put("" + (i + 1), imgPath[i]);
							}
						}
						ct_tv.setEnabled(true);
						Intent intent=getData();
						startActivity(intent);
					}
					else{
						// Republish rebuilds the map from newImgPath. When a path contains
						// "-center128", the last 10 characters, the length of that marker, are
						// dropped before storing.
						urlMap.clear();
						for (int i = 0; i < newImgPath.length; i++) {
							if (newImgPath[i].length() > 0) {
								int n=i+1;
								if(newImgPath[i].contains("-center128"))
									urlMap.put(""+n, newImgPath[i].substring(0,newImgPath[i].length()-10));
								else
									urlMap.put(""+n,newImgPath[i]);
							}
						}
						ct_tv.setEnabled(true);
						Intent intent=getData();
						startActivity(intent);
					}
					flag=false;
				}
				else{
					showToast("任务开始时间必须大于当前时间!");
					flag=false;
				}
			}
            else{
				if(flag==true){
					if(republish==false){
						for (int i = 0; i < imgPath.length; i++) {
							if (imgPath[i].length() > 0) {
								urlMap.put("" + (i + 1), imgPath[i]);
							}
						}
						ct_tv.setEnabled(true);
						Intent intent=getData();
						startActivity(intent);
						flag=false;
					}
					else{
						urlMap.clear();
						for (int i = 0; i < newImgPath.length; i++) {
							if (newImgPath[i].length() > 0) {
								int n=i+1;
								if(newImgPath[i].contains("-center128"))
									urlMap.put(""+n, newImgPath[i].substring(0,newImgPath[i].length()-10));
								else
									urlMap.put(""+n,newImgPath[i]);
							}
						}
						ct_tv.setEnabled(true);
						Intent intent=getData();
						// Only the republish path on a later day checks the network before
						// leaving; when no network is reported the form stays open.
						if( isNetworkAvailable(this)){
							startActivity(intent);
						}else{
							showToast("当前无可用网络");
						}

						flag=false;
					}
				}
			}

		}

	}
	/**
	 * Builds the MainActivity intent: the task travels as a serializable "task" extra, with
	 * "publish_type" set to "express". The user's own stored coordinates go along with the task's
	 * coordinates.
	 */
	private Intent getData(){
		tag="快递";
		// With bsSelBtn still 0 neither branch runs and task_type keeps its previous value.
		if (bsSelBtn == 1) {
			task_type = "buy";
		} else if (bsSelBtn == 2) {
			task_type = "sell";
		}
		String user_lat=SharedData.getInstance().getString("latitude");
		String user_lng=SharedData.getInstance().getString("longitude");
		Intent intent = new Intent(this, MainActivity.class);
		ArrayList<String> list=new ArrayList<>();

		for (String k : urlMap.keySet()) {
			list.add(urlMap.get(k));
		}
		TaskBean taskBean;
		if(republish)

		taskBean=new TaskBean(task_type,desc,money,addr,latitude,longitude,date,tag,addr_memo,user_lat,user_lng,"republish","yes");
		else
		taskBean=new TaskBean(task_type,desc,money,addr,latitude,longitude,date,tag,addr_memo,user_lat,user_lng,"republish","no");

        Bundle bundle=new Bundle();
		bundle.putSerializable("task",taskBean);
		intent.putExtras(bundle);
		intent.putExtra("publish_type", "express");
		return intent;
	}
	/**
	 * Turns "yyyy-MM-dd HH:mm" into a day number since the epoch. Input without exactly three
	 * dash parts returns 0.
	 */
	private int  getTimeFromDate(String d){
		// Example: a text "year-month-day HH:mm" splits on "-" into three parts; the third is
		// split on a space so only the day number reaches dayNumber.
		int s=0;
		String [] strs=d.split("-");
        if(strs.length==3){
			String [] ss=strs[2].split(" ");
			s=AndroidTool.dayNumber(Integer.valueOf(strs[0]),Integer.valueOf(strs[1]),Integer.valueOf(ss[0]));
		}
		return s;
	}

	/**
	 * Returns minutes past midnight, not seconds: "…-… 09:05" gives 9*60+5 = 545. Times without
	 * exactly one colon give 0.
	 */
	private int getSecondsFromTime(String t){
		int s=0;
		String [] strs=t.split("-");
		// Expects at least three dash parts and a space before the time; createTask only calls
		// this after getTimeFromDate matched today, which needs three parts.
		String str=strs[2];
		String [] st=str.split(" ");
		String [] str01=st[1].split(":");
		if(str01.length==2){
			s+=Integer.valueOf(str01[0])*60;
			s+=Integer.valueOf(str01[1]);
		}
		return s;
	}

	@Override
	public String taskWorking(String[] params) {
		String data = null;

		if (params[0].equals("taskDetail.json")) {
			data = WebTool.getResponseString("https://www.service.example/api/v1/tasks/" + params[1] + ".json", null);
		}

		return data;
	}

	@Override
	public void taskComplete(String data1, String[] params) {
		// AndroidTool.respeons screens the raw response; a null result ends handling here, so the
		// form keeps its current values.
		String data = AndroidTool.respeons(this, data1);
		if (data == null)
			return;

		// A load that cannot be parsed closes the activity, since republishing needs the original
		// task data.
		if (params[0].equals("taskDetail.json")) {
			removeProgressDlg();
			if (!updateTask(data)) {
				showToast("载入失败");
				this.finish();
			}
		}
	}

	/**
	 * Copies the task JSON into the form and the coordinate fields. Any missing key throws
	 * JSONException, which is printed and turns into false.
	 */
	private boolean updateTask(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			JSONObject task = null;
			task=jsonObject.optJSONObject("task");
			// Any task_type other than "buy" selects the second button.
			if(task.getString("task_type").equals("buy")){
				bsSelBtn = 1;
				btn01.setSelected(true);
				btn02.setSelected(false);
			}
			else{
				bsSelBtn = 2;
				btn02.setSelected(true);
				btn01.setSelected(false);
			}
			String name=task.getString("name");
			desc_edit.setText(name);
			location_tv.setText(task.getString("addr"));
			// The server may send the text "null" for an empty note, so that value and an empty
			// string both leave the house-number field untouched.
			if(!task.getString("addr_memo").equals("null")&&!task.getString("addr_memo").isEmpty()){
				houseno_edit.setText(task.getString("addr_memo"));
			}

			// begin_at is in seconds, so it is multiplied by 1000 for Date, then formatted in the
			// same pattern the date picker writes.
			long time01=task.optInt("begin_at");
			Date date01= new Date(time01*1000);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String str=df.format(date01);
			date_tv.setText(str);

			money_edit.setText(task.getString("price"));
			// These coordinates replace any default ones loaded in initView, so the republished
			// task keeps its original position.
			latitude=task.getString("latitude");
			longitude=task.getString("longitude");

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Only the first back press, with repeat count 0, asks for confirmation. All other keys get
	 * the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			confirmExit();
			// super.onKeyDown is skipped for this press; only the dialog's OK button finishes the
			// activity.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows a two-button dialog: OK hides the keyboard if the input method is active, then
	 * finishes; cancel only removes the dialog.
	 */
	private void confirmExit() {
		showAlertDlg("确定要退出发布任务吗？", R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//退出时隐藏键盘
				InputMethodManager imm = (InputMethodManager) ExpressPublishActivity.this.getSystemService(ExpressPublishActivity.this.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(ExpressPublishActivity.this.getWindow().getDecorView().getWindowToken(), 0);
				}
				ExpressPublishActivity.this.finish();
			}
		}, R.string.cancel, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				removeAlertDlg();
			}
		}, true);
	}

	/**
	 * Writes the same "yyyy-MM-dd HH:mm" pattern that the date row and createTask parse back.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}



	/**
	 * Replaces the title text in the layout's own title view.
	 */
	public void setTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(title);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TASK_LOCATION) {
			// Cancelled or empty results leave the address and coordinates unchanged; a success
			// overwrites the house-number field with the picker's address detail.
			if (data != null && resultCode == RESULT_OK) {
				location_tv.setText(data.getStringExtra("poiName"));
				houseno_edit.setText(data.getStringExtra("poiAd"));
				latitude = data.getStringExtra("latitude");
				longitude = data.getStringExtra("longitude");
			}
		}

	}

}
