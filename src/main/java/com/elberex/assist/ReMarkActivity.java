/*
 * Lets the user rate another user on a task with one to five stars and a written comment, then
 * posts the rating. initView fills the task summary from Intent extras and wires a star listener
 * that records the chosen count in selbtn. The submit button checks the rating, then the text,
 * stores the trimmed text in content and starts the "comments.json" request. taskWorking sends
 * both values with the user, target and task ids, and taskComplete closes the screen once the
 * reply is accepted. onResume and onPause report the page "comment" to MobclickAgent analytics.
 */
package com.elberex.assist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ReMarkActivity extends BaseActivity implements TaskListener
{
	private EditText comment_et;
	/**
	 * Trimmed comment text, set on each submit tap and read by taskWorking.
	 */
	private String content;
	private TextView tv_task_name;
	private TextView tv_target;
	private TextView tv_address;
	private TextView tv_des;
	private TextView tv_price;
	private TextView tv_time;
	private TextView tv_name;
	private Button submit_btn;
	private String target_user_id;
	/**
	 * Chosen star count from 1 to 5; 0 means no star has been chosen yet and blocks submission.
	 */
	private int selbtn=0;
	private ImageView iv_one;
	private ImageView iv_two;
	private ImageView iv_three;
	private ImageView iv_four;
	private ImageView iv_five;
	private String task_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);
		setTopbarTitle("评价", null);
		setStatusBarColor(R.color.topbar_bg);
		showTopbarLeftbtn(true);
		setTopbarLeftBackBtn();
		setAsyncListener(this);
		initView();
		
	}
	private void initView() {
		Intent it=getIntent();
		String owner_name=it.getStringExtra("owner_name");
		String task_name=it.getStringExtra("task_name");
		String task_address=it.getStringExtra("task_address");
		String price=it.getStringExtra("task_price");
		String creat_time=it.getStringExtra("time");
		target_user_id=it.getStringExtra("target_user_id");
		task_id=it.getStringExtra("task_id");
		iv_one=(ImageView)findViewById(R.id.star_img1);
		iv_two=(ImageView)findViewById(R.id.star_img2);
		iv_three=(ImageView)findViewById(R.id.star_img3);
		iv_four=(ImageView)findViewById(R.id.star_img4);
		iv_five=(ImageView)findViewById(R.id.star_img5);
		submit_btn=(Button)findViewById(R.id.send_rm_btn);
		comment_et=(EditText)findViewById(R.id.comment_et);
		RelativeLayout write_re=(RelativeLayout)findViewById(R.id.write_rm_re);
		// Tapping the writing area toggles the soft keyboard, showing it if hidden and hiding it
		// if shown.
		write_re.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) comment_et
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);

		}});
		// Each star gets its own listener instance, but they all behave alike and choose by view
		// id.
		iv_one.setOnClickListener(new RemarkStarListener());
		iv_two.setOnClickListener(new RemarkStarListener());
		iv_three.setOnClickListener(new RemarkStarListener());
		iv_four.setOnClickListener(new RemarkStarListener());
		iv_five.setOnClickListener(new RemarkStarListener());
		
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_task_name=(TextView)findViewById(R.id.tv_task_name);
		tv_address=(TextView)findViewById(R.id.tv_address);
		tv_des=(TextView)findViewById(R.id.tv_des);
		tv_price=(TextView)findViewById(R.id.tv_price);
		tv_time=(TextView)findViewById(R.id.tv_time);
		tv_name.setText(owner_name);
		tv_task_name.setText(task_name);
		tv_address.setText(task_address);
		tv_price.setText(price);
		DateFormat df;     
		 // The formatter prints to the minute in the device time zone. The "time" extra is in
		 // seconds and is multiplied by 1000 for Date's milliseconds, so 90 becomes 90000 ms. A
		 // missing or non-numeric extra makes Long.parseLong throw and onCreate fail.
		 df=new SimpleDateFormat("yyyy-MM-dd HH:mm"); 
		// 时间以秒为单位传入
		Date date = new Date(Long.parseLong(creat_time) * 1000L);
		tv_time.setText(df.format(date));
		submit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content=comment_et.getText().toString();
				ReMarkActivity.this.content=content.trim();
				// The rating is checked before the text, so with neither filled in only the rating
				// toast appears.
				if (selbtn==0) {
					showToast("任务评分必填");
				}
				else {
					// trim has already run, so a comment of only spaces counts as empty.
					if (ReMarkActivity.this.content==null||ReMarkActivity.this.content.length()<1) {
						showToast("任务评价必填");
					}
					else {
						// The keyboard is hidden and the dialog shown before the request;
						// taskComplete removes the dialog.
						hideSoftInput(comment_et);
						showProgressDlg();
						getContent("comments.json");
					}
				}
			}
		});
		
	}
	/**
	 * Maps the tapped star's id to a count N, sets selbtn to N and paints stars 1 to N golden and
	 * the rest grey. Tapping the third star gives selbtn 3 with two grey stars. A rating can be
	 * changed but not cleared back to 0, and ids other than the five stars are ignored.
	 */
	class RemarkStarListener implements android.view.View.OnClickListener{

		@Override
		public void onClick(View v) {
			int id=v.getId();
			switch (id) {
			case R.id.star_img1:
				selbtn=1;
				iv_one.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_two.setBackgroundResource(R.mipmap.evaluatepage_star_grey);
                iv_three.setBackgroundResource(R.mipmap.evaluatepage_star_grey);
                iv_four.setBackgroundResource(R.mipmap.evaluatepage_star_grey);
                iv_five.setBackgroundResource(R.mipmap.evaluatepage_star_grey);
				break;
			case R.id.star_img2:
				selbtn=2;
				iv_one.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_two.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_three.setBackgroundResource(R.mipmap.evaluatepage_star_grey);
                iv_four.setBackgroundResource(R.mipmap.evaluatepage_star_grey);
                iv_five.setBackgroundResource(R.mipmap.evaluatepage_star_grey);
				break;
			case R.id.star_img3:
				selbtn=3;
				iv_one.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_two.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_three.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_four.setBackgroundResource(R.mipmap.evaluatepage_star_grey);
                iv_five.setBackgroundResource(R.mipmap.evaluatepage_star_grey);
				break;
			case R.id.star_img4:
				selbtn=4;
				iv_one.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_two.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_three.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_four.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_five.setBackgroundResource(R.mipmap.evaluatepage_star_grey);
				break;
			case R.id.star_img5:
				selbtn=5;
				iv_one.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_two.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_three.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_four.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
                iv_five.setBackgroundResource(R.mipmap.evaluatepage_star_golden);
				break;
			default:
				break;
			}
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("comment");
		// The page name must match the onPageEnd call in onPause so the analytics can pair the
		// two.
		MobclickAgent.onPageStart("comment");
		MobclickAgent.onResume(this);
	}
	@Override
	 protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("comment");
		MobclickAgent.onPause(this);
	}
	@Override
	public String taskWorking(String[] params) {
		String res = null;
		// Sends the rating as its decimal string, such as "4", and puts the signed-in user id both
		// in the body and in the URL path. Any other key returns null.
		if (params[0].equals("comments.json")) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("comment", content);
			data.put("user_id", SharedData.getInstance().getString("user_id"));
			data.put("target_user_id", target_user_id);
			data.put("rating", String.valueOf(selbtn));
			data.put("task_id", task_id);
			res = WebTool
					.post("https://api.service-host.example/api/v1/users/"
							+ SharedData.getInstance().getString("user_id")
							+ "/comments.json", data);
		}
		return res;
	}
	@Override
	public void taskComplete(String data, String[] params) {
		if (params[0].equals("comments.json")) {
			removeProgressDlg();
			// The dialog is removed before the check. A null from respeons keeps the screen open
			// with its input so the user can send again.
			String res = AndroidTool.respeons(this, data);
			if (res != null) {
				showToast("评价成功");
				finish();
				
			}
		}
	}

}
