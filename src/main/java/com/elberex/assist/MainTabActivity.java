package com.elberex.assist;

import android.annotation.TargetApi;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.api.BasicCallback;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.WebTool;

import io.jchat.android.entity.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainTabActivity extends ActivityGroup implements TaskListener{

	private static final String TAG = "MainTabActivity";
	private TabHost tabHost;
	private Button btn1, btn2, btn3, btn4;
	private int select_tab;
	private String user_gender;
	private TaskManager _taskManager;
	private MessageEvent event;
 	private List<Conversation> mDatas = new ArrayList<Conversation>();
	private PopupWindow popupWindow;
	private String website_url;
	private boolean isShow=true;
	private String activity_id;
	public static TextView textView;
	public int messageMun=0;
	  String date=getCurrentDate();
	private Handler handler=new Handler(){
	      @Override
	      public void handleMessage(Message msg) {
	          switch(msg.what){
	              case 1:{
	                  if(SharedData.getInstance().getString("date") == null){
	                      SharedData.getInstance().set("date",date);
	                      popupWindow.showAtLocation(tabHost,Gravity.CENTER, 0, 0);
	                  }else{
	                       String saveDate=SharedData.getInstance().getString("date");{
	                          if(!date.equals(saveDate)) {
	                              SharedData.getInstance().set("date",date);
	                              popupWindow.showAtLocation(tabHost, Gravity.CENTER, 0, 0);
	                          }
	                      }
	                  }
	                  break;
	              }
	              case 2:{
	                  if (popupWindow != null && popupWindow.isShowing()) {
	                      popupWindow.dismiss();
	                  }
	                  break;
	              }

	          }
	      }
	};

	public void chatLogin(){
		if(JMessageClient.getMyInfo()==null || JMessageClient.getMyInfo().getUserID()<=0){

			Log.e("LoginController", SharedData.getInstance().getString("chat_name"));
			JMessageClient.login(SharedData.getInstance().getString("chat_name"),
					SharedData.getInstance().getString("chat_pwd"),
					new BasicCallback() {
						@Override
						public void gotResult(final int status, final String desc) {
							if (status == 0) {
								Log.e("LoginController", "login ok");
							} else {
								Log.e("LoginController", "status = " + status);
								handler.postDelayed(chat_login, 2000);
							}
						}
					});
		}
	};

	private Runnable chat_login = new Runnable() {

		@Override
		public void run() {
			if(SharedData.getInstance().isLogin()){
				chatLogin();
			}
		}
	};

	private Runnable token_run = new Runnable(){

		@Override
		public void run() {
			if(SharedData.getInstance().getString("device_token") == null || SharedData.getInstance().getString("device_token").equals("")){
				String token = JPushInterface.getRegistrationID(MainTabActivity.this);
				if(token != null && !token.equals("")){
					SharedData.getInstance().set("device_token", token);
					_taskManager.getContent("users/devicetoken.json", token);
				}else{
					handler.postDelayed(token_run, 2000);
				}
			}
		}
		
	};

    		
    @Override
    public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
    	MainApplication.getInstance().addComponent(this);
        super.onCreate(savedInstanceState);
		_taskManager = new TaskManager(this);
		JMessageClient.registerEventReceiver(this);
		
        setContentView(R.layout.activity_maintab);
		//标题栏颜色修改

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Translucent status bar
			setTranslucentStatus(true);
		}
		user_gender = SharedData.getInstance().getString("user_gender");
		textView=(TextView)this.findViewById(R.id.bottom_bar_message_text);

		mDatas=JMessageClient.getConversationList();
		for (int i=0;i<mDatas.size();i++){
			messageMun += mDatas.get(i).getUnReadMsgCnt();
		}
		if(messageMun>0){
			textView.setVisibility(View.VISIBLE);
		}else {
			textView.setVisibility(View.GONE);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.grassgreen);//通知栏所需颜色

		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup(this.getLocalActivityManager());


		Intent in1 = new Intent(this, WebViewActivity.class);
		in1.putExtra("user_gender", user_gender);
		in1.putExtra("action", "tasklist");
		in1.putExtra("titleid", R.string.tasklist);
		Task task=getIntent().getParcelableExtra("task");
		if (task!=null){
			Bundle bundle=new Bundle();
			bundle.putParcelable("task",task);
			bundle.putString("url","file:///android_asset/www/taskList.html?");
			in1.putExtras(bundle);
		}
		in1.putExtra("url", "file:///android_asset/www/taskList.html?");
		tabHost.addTab(tabHost.newTabSpec("1").setIndicator("1").setContent(in1));

		Intent in2 = new Intent(this, WebViewActivity.class);
		in2.putExtra("action", "activity");
		in2.putExtra("titleid", R.string.activity);
		in2.putExtra("url", "file:///android_asset/www/activityList.html?");
        tabHost.addTab(tabHost.newTabSpec("2").setIndicator("2").setContent(in2));

		Intent in3 = new Intent(this, MessageActivity.class);
		in3.putExtra("user_id", SharedData.getInstance().getString("user_id"));
		in3.putExtra("titleid", R.string.info);
		in3.putExtra("type", "participated");
		tabHost.addTab(tabHost.newTabSpec("3").setIndicator("3").setContent(in3));

		Intent in4 = new Intent(this, WebViewActivity.class);
		in4.putExtra("action", "usercenter");
		in4.putExtra("titleid", R.string.usercenter);
		in4.putExtra("url", "file:///android_asset/www/center.html?");
        tabHost.addTab(tabHost.newTabSpec("4").setIndicator("4").setContent(in4));

		Intent in5 = new Intent(this, CreateTaskActivity.class);
		tabHost.addTab(tabHost.newTabSpec("5").setIndicator("5").setContent(in5));

        btn1 = (Button) findViewById(R.id.tab_button1);
        btn1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
        		AndroidTool.isAddLine("task");
                updateTab(1);
            }

        });
        
        btn2 = (Button) findViewById(R.id.tab_button2);
        btn2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
        		AndroidTool.isAddLine("activity");
                updateTab(2);
            }

        });
        
        btn3 = (Button) findViewById(R.id.tab_button3);
        btn3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
        		AndroidTool.isAddLine("chat");
                updateTab(3);
            }

        });
      
        btn4 = (Button) findViewById(R.id.tab_button4);
        btn4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
        		AndroidTool.isAddLine("user");
                updateTab(4);
            }

        });

      ImageView iv = (ImageView) findViewById(R.id.addtask_button);
	  iv.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  if(!SharedData.getInstance().isLogin()){
					startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), R.string.login);
				}else{
					startActivity(new Intent(
							getApplicationContext(),
                            CreateTaskActivity.class));
				}
		  }
	});
	  select_tab = 0;
        updateTab(1);
        if(SharedData.getInstance().isLogin()){
        	handler.post(chat_login);
        	handler.post(token_run);
        }
    }

	public static class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle=intent.getExtras();
			int count=(Integer)bundle.get("count");
			if (textView == null) {
				return;
			}
			if (count>0){
				textView.setVisibility(View.VISIBLE);
			}else {
				textView.setVisibility(View.GONE);
			}

		}
	}


	@Override
	protected void onStart() {
		super.onStart();

	}

    private void updateTab(int i) {
        if(select_tab != i){
        	if((i == 3 || i == 4) && !SharedData.getInstance().isLogin()){
				startActivityForResult(new Intent(this, LoginActivity.class), R.string.login);
			}else{
				select_tab = i;
				btn1.setSelected(false);
				btn2.setSelected(false);
				btn3.setSelected(false);
				btn4.setSelected(false);

				switch (i) {
					case 1:
						btn1.setSelected(true);
						break;
					case 2:
						btn2.setSelected(true);
						break;
					case 3:
						btn3.setSelected(true);
						break;
					case 4:
						btn4.setSelected(true);
						break;
					default:
						break;
				}
				tabHost.setCurrentTab(i-1);
			}
        }
    }
	
    @Override
    protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
    }
    
	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	handler.removeCallbacks(chat_login);
    	handler.removeCallbacks(token_run);
		if (textView != null && textView.getContext() == this) {
			textView = null;
		}
		JMessageClient.unRegisterEventReceiver(this);
		MainApplication.getInstance().deleteComponent(this);
		_taskManager.release();
    }

	public void onEvent (MessageEvent event) {
		Log.e("", event.getMessage().toString());
		this.event = event;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if(resultCode == RESULT_OK && requestCode == R.string.login){
			if(SharedData.getInstance().isLogin()) {
				handler.postDelayed(chat_login, 2000);
				handler.postDelayed(token_run, 2000);
			}
		}
	}

	long exitTime;  
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
        	ExitApp();  
        	return true;  
        }
        return super.onKeyDown(keyCode, event);
    }

    public void ExitApp() {  
        if ((System.currentTimeMillis() - exitTime) > 2000)  
        {  
            Toast.makeText(this, getResources().getString(R.string.touch_to_exit), Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();  
        }  
        else  
        {  
            MainApplication.getInstance().systemExit();  
        }  
    }





    @Override
	public String taskWorking(String[] args) {
		String result = null;
		if(args[0].equals("users/devicetoken.json")){
			Log.e("", args[1]);

			String userid = SharedData.getInstance().getString("user_id");
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			formparams.add(new BasicNameValuePair("user[id]", userid));
			formparams.add(new BasicNameValuePair("user[device_token]", args[1]));
			result = WebTool.put("http://www.service.example/api/v2/" + args[0], formparams);

		}else if(args[0].equals("messages.json")){
			Log.e("", args[1]);

			String userid = SharedData.getInstance().getString("user_id");
			WebTool.getResponseString("http://www.service.example/api/v2/users/" + userid + "/conversations.json?type="+ args[1] +"&filter=all", null);
		}
		return result;
	}

	@Override
	public void taskComplete(String result, String args[]) {
		if(args[0].equals("users/devicetoken.json")){

		}else if(args[0].equals("messages.json")){

		}
	}
	private void showPopupWindow(){

		View contentView = LayoutInflater.from(this).inflate(R.layout.pop, null);
		popupWindow = new PopupWindow(contentView,
				 LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});

		ImageView iv_pop=(ImageView) contentView.findViewById(R.id.iv_pop);
		Intent intent=this.getIntent();
		if(intent.hasExtra("poster_url") && intent.hasExtra("website_url")){
			// the popup is shown for a few seconds once the poster has loaded
			Picasso.with(this).load("http://cdn.service.example/%40" + intent.getStringExtra("poster_url")).into(iv_pop, new Callback() {
				@Override
				public void onSuccess() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								handler.sendEmptyMessage(1);
								Thread.sleep(4000);
								handler.sendEmptyMessage(2);
							}catch (InterruptedException e){
								e.printStackTrace();
							}

						}
					}).start();

				}

				@Override
				public void onError() {

				}
			});
			website_url = intent.getStringExtra("website_url");
			activity_id = intent.getStringExtra("activity_id");
		}
		final Context activity=this;
		iv_pop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("title", "活动介绍");
				if(website_url.contains("http")){
					intent.putExtra("url", website_url);
				}else{
					intent.putExtra("url",
							"http://www.service.example/" + website_url);
				}
				intent.putExtra("activity_id", activity_id);
				intent.putExtra("from", "push");
				Log.e(TAG, website_url);
				startActivity(intent);
			}
		});
		ImageButton ib = (ImageButton) contentView.findViewById(R.id.iv_button);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()){
					popupWindow.dismiss();
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasFocus||!isShow) {
			return;
		}else{
			String isFromLogout = (String) SharedData
					.getInstance().getString("isFromLogout");
			if (isFromLogout != null && !isFromLogout.equalsIgnoreCase("no")) {
				SharedData.getInstance().set("isFromLogout", "no");
			} else {
				showPopupWindow();
			}
			isShow = false;
		}


	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		android.view.WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}


public String getCurrentDate(){
	SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	String date = sDateFormat.format(new Date());
	return date;
}
}
