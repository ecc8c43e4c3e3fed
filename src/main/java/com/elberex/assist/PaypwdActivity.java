/*
 * Collects a six-digit withdrawal password in two passes of the same screen. The first instance
 * (mode 1) takes the digits and starts a second instance in mode 2, passing the digits as the
 * "paypwd" extra. The second instance compares its own entry with that extra and, on a match,
 * hands both values to a background task that PUTs them to the server. On success the second
 * instance returns result 44, and onActivityResult in the first instance passes 44 on and
 * finishes, so both pages close together. A TextWatcher shows one filled circle per typed
 * character.
 */
package com.elberex.assist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置支付密码的页面
 */
public class PaypwdActivity extends BaseActivity implements TaskListener {

	private TextView pwdtext6, pwdtext5, pwdtext4;
	private TextView pwdtext3, pwdtext2, pwdtext1;
	private ImageView pwd_cir_img6,pwd_cir_img5,pwd_cir_img4;
	private ImageView pwd_cir_img3,pwd_cir_img2,pwd_cir_img1;

	private EditText paypwd_edit;
	private Button paypwd_btn;	
	private TextView setpwd_text;
	/**
	 * Read from the "ispaypwd" extra with a default of 1. Both the onResume labels and the button
	 * action branch on it.
	 */
	private int ispaypwd = 1;//1表示设置支付密码，2表示确认支付密码
	/**
	 * Filled only in mode 2, from the "paypwd" extra. It holds the first entry that the
	 * confirmation must equal.
	 */
	private String paypwd;
	private static String TAG = "PaypwdActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setpaypwd);
		setAsyncListener(this);
		setStatusBarColor(R.color.topbar_bg);
		//获取传值
		paypwd = getIntent().getStringExtra("paypwd");
		ispaypwd = getIntent().getIntExtra("ispaypwd", 1);
		
		init();		
	}
	public void init(){
		pwdtext1 = (TextView)findViewById(R.id.pwd_text1);
		pwdtext2 = (TextView)findViewById(R.id.pwd_text2);
		pwdtext3 = (TextView)findViewById(R.id.pwd_text3);
		pwdtext4 = (TextView)findViewById(R.id.pwd_text4);
		pwdtext5 = (TextView)findViewById(R.id.pwd_text5);
		pwdtext6 = (TextView)findViewById(R.id.pwd_text6);
		paypwd_edit = (EditText)findViewById(R.id.paypwd_edit);
		paypwd_btn = (Button)findViewById(R.id.paypwd_btn);
		setpwd_text = (TextView)findViewById(R.id.setpwd_text);
		pwd_cir_img1 = (ImageView)findViewById(R.id.pwd_cir_img1);
		pwd_cir_img2 = (ImageView)findViewById(R.id.pwd_cir_img2);
		pwd_cir_img3 = (ImageView)findViewById(R.id.pwd_cir_img3);
		pwd_cir_img4 = (ImageView)findViewById(R.id.pwd_cir_img4);
		pwd_cir_img5 = (ImageView)findViewById(R.id.pwd_cir_img5);
		pwd_cir_img6 = (ImageView)findViewById(R.id.pwd_cir_img6);
		paypwd_edit.addTextChangedListener(watcher);
		paypwd_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidTool.isAddLine("submit");
				// This local shadows the field, so the first entry is reached below as
				// PaypwdActivity.this.paypwd.
				String paypwd = paypwd_edit.getText().toString();
				// Any length other than six, such as 5 digits, only shows a toast and leaves the
				// page as it is.
				if(paypwd.length()!=6){
					showToast("密码长度不够");
				}else {
					// 点击下一步
					if(ispaypwd==1){
						Intent intent = new Intent(PaypwdActivity.this,
								PaypwdActivity.class);
						intent.putExtra("paypwd", paypwd);
						intent.putExtra("ispaypwd", 2);
						// Request code 33. The reply comes back through onActivityResult, which
						// reacts only to result 44.
						startActivityForResult(intent, 33);
					}else if(ispaypwd==2){
						if(paypwd.equals(PaypwdActivity.this.paypwd)){
							//上传确认密码
							showProgressDlg();
							// The confirmation and the first entry reach taskWorking as params[1]
							// and params[2].
							getContent("users/resetpaypwd.json", paypwd,PaypwdActivity.this.paypwd);
						}else{
							showToast("两次密码不一致");
						}
					}
				}				
			}
		});
	}
	/**
	 * Both counters are changed by run below, and key_runCount is also set to the current input
	 * length by the watcher.
	 */
	int runCount=-1;
	int key_runCount=-1;
	Handler handler=new Handler();
	/*定义任务：每秒复位计数*/
	Runnable run=new Runnable() {
		// On each pass, a runCount of 0 or more is stepped up and set back to -1 once it exceeds
		// 1. A key_runCount above 0 is set back to -1. The task then reposts itself on handler one
		// second later.
		public void run() {
			if(runCount>-1){

				runCount++;
				if(runCount>1){
					runCount=-1;

				}
			}if(key_runCount>-1){
				if(key_runCount>0){
					key_runCount=-1;
				}
			}handler.postDelayed(run, 1000);
		}

	};
	/**
	 * Makes the first n circles visible for n typed characters and hides the rest; for example,
	 * length 3 shows circles 1 to 3 and hides 4 to 6. A length above six matches no case, so the
	 * circles keep their last state.
	 */
	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(s.length()>0||s.length()==0){
				key_runCount = s.length();
				switch (key_runCount) {
				case 0:

					pwd_cir_img1.setVisibility(View.GONE);
					pwd_cir_img2.setVisibility(View.GONE);
					pwd_cir_img3.setVisibility(View.GONE);
					pwd_cir_img4.setVisibility(View.GONE);
					pwd_cir_img5.setVisibility(View.GONE);
					pwd_cir_img6.setVisibility(View.GONE);

					break;

				case 1:

					pwd_cir_img1.setVisibility(View.VISIBLE);
					pwd_cir_img2.setVisibility(View.GONE);
					pwd_cir_img3.setVisibility(View.GONE);
					pwd_cir_img4.setVisibility(View.GONE);
					pwd_cir_img5.setVisibility(View.GONE);
					pwd_cir_img6.setVisibility(View.GONE);


					break;
				case 2:

					pwd_cir_img1.setVisibility(View.VISIBLE);
					pwd_cir_img2.setVisibility(View.VISIBLE);
					pwd_cir_img3.setVisibility(View.GONE);
					pwd_cir_img4.setVisibility(View.GONE);
					pwd_cir_img5.setVisibility(View.GONE);
					pwd_cir_img6.setVisibility(View.GONE);

					break;
				case 3:

					pwd_cir_img1.setVisibility(View.VISIBLE);
					pwd_cir_img2.setVisibility(View.VISIBLE);
					pwd_cir_img3.setVisibility(View.VISIBLE);
					pwd_cir_img4.setVisibility(View.GONE);
					pwd_cir_img5.setVisibility(View.GONE);
					pwd_cir_img6.setVisibility(View.GONE);

					break;
				case 4:

					pwd_cir_img1.setVisibility(View.VISIBLE);

					pwd_cir_img2.setVisibility(View.VISIBLE);
					pwd_cir_img3.setVisibility(View.VISIBLE);
					pwd_cir_img4.setVisibility(View.VISIBLE);
					pwd_cir_img5.setVisibility(View.GONE);
					pwd_cir_img6.setVisibility(View.GONE);

					break;
				case 5:

					pwd_cir_img1.setVisibility(View.VISIBLE);
					pwd_cir_img2.setVisibility(View.VISIBLE);
					pwd_cir_img3.setVisibility(View.VISIBLE);

					pwd_cir_img4.setVisibility(View.VISIBLE);
					pwd_cir_img5.setVisibility(View.VISIBLE);
					pwd_cir_img6.setVisibility(View.GONE);

					break;
				case 6:

					pwd_cir_img1.setVisibility(View.VISIBLE);
					pwd_cir_img2.setVisibility(View.VISIBLE);
					pwd_cir_img3.setVisibility(View.VISIBLE);
					pwd_cir_img4.setVisibility(View.VISIBLE);
					pwd_cir_img5.setVisibility(View.VISIBLE);
					pwd_cir_img6.setVisibility(View.VISIBLE);


					break;

				default:
					break;
				}
			}else{
				key_runCount = -1;
				pwdtext1.setText("");
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
	/**
	 * Titles and labels are set here rather than in onCreate, so they are applied again each time
	 * the page returns to the foreground. Mode 1 labels the button Next and mode 2 labels it
	 * Confirm.
	 */
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("reset");
		MobclickAgent.onPageStart("reset"); //页面跟踪
		MobclickAgent.onResume(this);		//页面跟踪
		//1表示设置支付密码，2表示确认支付密码
		if(ispaypwd==1){
			setTopbarTitle(R.string.setpaypwd, null);
			showTopbarLeftbtn(true);
			setTopbarLeftBackBtn();
			paypwd_btn.setText("下一步");
			setpwd_text.setText("请输入您的提现密码");
		}else if(ispaypwd==2){
			setTopbarTitle(R.string.confirm_paypwd, null);
			showTopbarLeftbtn(true);
			setTopbarLeftBackBtn();
			paypwd_btn.setText("确认");
			setpwd_text.setText("请确认您的提现密码");
		}
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("reset"); // 保持跟onResume在同一个Activity
		MobclickAgent.onPause(this);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 44 means the confirmation page succeeded. Returning it again lets this page's own
		// caller see the same code.
		if(resultCode==44){
			setResult(44);			
			finish();
		}
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public String taskWorking(String[] params) {
		// Only this key is handled, and any other key yields null. Both passwords are URI-encoded
		// into the query string and sent with WebTool.put.
		if(params[0].equals("users/resetpaypwd.json")){
			String url = "https://www.service.example/api/v1/"+params[0]+"?user[pay_pwd]="+Uri.encode(params[1])+"&user[pay_pwd_confirm]="+Uri.encode(params[2]);
			String res = WebTool.put(url);
			return res;
		}
		return null;
	}
	@Override
	public void taskComplete(String result, String[] params) {
		Log.e(TAG, result);
		String data = AndroidTool.respeons(this, result);
		// Only a non-null result from AndroidTool.respeons is parsed.
		if(data!=null){
			if(params[0].equals("users/resetpaypwd.json")){
				removeProgressDlg();
				try {
					JSONObject json = new JSONObject(data);
					JSONObject error = json.optJSONObject("error");
					// Any error object ends the flow here: its msg is shown and the page stays
					// open.
					if(error!=null){
						String es = error.optString("msg");
						if(es!=null){
							showToast(es);
							return;
						}
					}
					showToast("提现密码设置成功");
					// The SharedData flag records that a payment password now exists. Result 44
					// then closes both password pages.
					SharedData.getInstance().set("payment_initialized", true);
					setResult(44);				
					finish();
				} catch (JSONException e) {
					// A reply that cannot be parsed only shows a failure toast, and the page stays
					// open.
					e.printStackTrace();
					showToast("重置密码失败");				
					
				}
			}
		}		

	}

}
