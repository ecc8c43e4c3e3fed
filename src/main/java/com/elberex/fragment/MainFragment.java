/*
 * Home screen of the app: a four-tab ViewPager (topic, second-hand, express, earn-money child
 * fragments) under an auto-advancing banner carousel, with pull-to-refresh and a slim status text
 * that reports task publishing. Network loads go through a TaskManager: taskWorking builds the
 * request from the current tab, and taskComplete sends the JSON back to the matching child
 * fragment and rebuilds the banner from its "activity" array. Broadcasts from CTService are turned
 * into MyHandler messages, so every view change runs on the main thread. Failed tasks are
 * serialized into SharedData under "failtask"+n, with a per-user counter, and resent from the
 * status text on tap. onCreateView must run before onViewCreated, because the handler, layout and
 * banner pager it sets up are used by everything that follows.
 */
package com.elberex.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cpoopc.scrollablelayoutlib.ScrollableHelper;
import com.cpoopc.scrollablelayoutlib.ScrollableLayout;
import com.squareup.otto.Subscribe;
import com.elberex.adapter.ImagePagerAdapter;
import com.elberex.adapter.InfinitePagerAdapter;
import com.elberex.adapter.AcceptPagerAdapter;
import com.elberex.assist.EarnPublishActivity;
import com.elberex.assist.ExpressPublishActivity;
import com.elberex.assist.IWantBorrowActivity;
import com.elberex.assist.LoginActivity;
import com.elberex.assist.MainActivity;
import com.elberex.assist.MainApplication;
import com.elberex.assist.R;
import com.elberex.assist.SHandPublishActivity;
import com.elberex.bean.ActivityBean;
import com.elberex.bean.CommentCountBean;
import com.elberex.bean.TaskBean;
import com.elberex.bean.TopicBean;
import com.elberex.service.CTService;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.AppBus;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.WebTool;
import com.elberex.view.CircleTransformt;
import com.elberex.view.InfiniteViewPager;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs MainActivity as host (onCreateView and onViewCreated cast to it) and an activity that
 * implements FragmentInteraction (onAttach throws otherwise); child fragments exist only after
 * initActionBar has run.
 */
@SuppressLint("ValidFragment")
public class MainFragment extends Fragment implements ScrollableLayout.ScrollableListener,
		View.OnClickListener ,TaskListener{
	/**
	 * These fields are filled in stages: the banner pager and handler in onCreateView, the child
	 * fragments and pager in initActionBar, and the *_height fields later by one-shot layout
	 * listeners.
	 */
	private static final String TAG = "MainFragment";
	private TaskManager taskManager;
	protected MyHandler handler;
	private List<String> list_title = new ArrayList<String>();
	
	public CourierFragment couFragment;
	private ViewPager main_viewpager;
	private List<BaseFragment> fragmentList = new ArrayList<BaseFragment>();
	private AcceptPagerAdapter pagerAdapter;
	private ImageView topbar_icon_img;
	private LinearLayout topbar_addtask_lin;
	private TabLayout topbar_title_tab1;
	private ImageView main_courier_img, main_used_img, main_money_img,main_topic_img;
	private InfiniteViewPager main_activity_hztl;
	private int main_activity_hztl_height;
	private int main_task_linear_height;
	private LinearLayout main_task_linear,topbar_top_linear;
	private int topbar_top_linear_height;
	
	private int screenHeigh;
	public UsedFragment usedFragment;
	public MoneyFragment menFragment;
	private TopicFragment topicFragment;
	private MainActivity context;
	private TextView topbar_surong_text;
	
	private ScrollableLayout mScrollLayout;
	private FragmentInteraction listterner;
	private View layout, main_view;
	private List<ImageView> bannerList;
	private int view_height;
	
	private PtrClassicFrameLayout mPtrFrame;
	private MyReceiver receiver;
	private TaskBean task;

	private TextView pro_tv;
	
	/**
	 * what codes for MyHandler; the literals 1 (banner step), 2 (refresh the current tab) and 33
	 * (relogin dialog) are handled in handleMsg too.
	 */
	private static final int PROGRESS_SUCCESS = 45;
	private static final int PROGRESS_FAIL = 42;
	private static final int PROGRESS_REFRESH = 41;
	private static final int PROGRESS_SHOW = 78;
	private static final int PROGRESS_HIDE = 47;
	private static final int TASK_AUDIT = 50;
	private static final int REPEAT_LOGIN = 49;
	private static final int TASK_REPUBLISH = 52;
	private static final int CREDIT_SHOW = 53;
	private static final int CREDIT_HIDE = 54;
	/**
	 * re_index is the pager position at request time, so taskComplete sends the reply to the tab
	 * that asked for it. refrag_index uses its own numbering: 0 money, 1 used, 2 courier.
	 */
	private int re_index=0;
	private int refrag_index=0;
	/**
	 * Banner ticker, created once by setActivity and interrupted in onDestroy.
	 */
	Thread thread;
	private ScrollableLayout main_ScrollLayout;
	private List<ActivityBean> activityBeanList;
	private Dialog dialog;
	private String user_id;
	private MainActivity mainActivity;
	private String credit_des;
	private String credit_score;
	private LinearLayout credit_lin;
	private TextView cre_des_tv,cre_sco_tv;
	private TranslateAnimation mShowAction;
	private TranslateAnimation mHiddenAction;
	private String creatTaskResponse;

	public MainFragment() {
	}
	
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}		
	};
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg);
		}
	}

	/**
	 * Runs on the main thread, since MyHandler is created in onCreateView. Every branch that
	 * touches pro_tv looks it up again from layout.
	 */
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case 1: {
			// 轮播图自动翻到下一页
			int currentItem = main_activity_hztl.getCurrentItem() - main_activity_hztl.getOffsetAmount();
			// Subtracts the pager's offset amount to get a logical position, then asks for the
			// next one; the InfiniteViewPager wraps it around.
			main_activity_hztl.setCurrentItem(currentItem + 1);
			break;
		}
		// Hides the status text, then reloads only the tab that setRrfreshFragment chose, through
		// that child's own getContent, not through this fragment's TaskManager.
		case PROGRESS_REFRESH:
			pro_tv = (TextView) layout.findViewById(R.id.progress_tv);
			if (pro_tv.isShown()) {
				pro_tv.startAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.push_out));
				pro_tv.setVisibility(View.INVISIBLE);
			}
			if(refrag_index==0){
				menFragment.getContent("tasks.json?");
			}else if(refrag_index==1){
				usedFragment.getContent("tasks.json?");
			}
			else if(refrag_index==2){
				couFragment.getContent("tasks.json?");
			}
			break;
		// Shows the resend prompt with the queue count, once the "fail" branch has stored the
		// task.
		case TASK_REPUBLISH:
			pro_tv = (TextView) layout.findViewById(R.id.progress_tv);
			pro_tv.setVisibility(View.VISIBLE);
			pro_tv.setText("重新发送   "+SharedData.getInstance().getInt(user_id));
			pro_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The count is read on each tap, so each tap takes the newest entry. With a
					// count of 2: the first tap sets it to 1 and resends failtask2; the next tap
					// sets it to 0, hides the text and resends failtask1.
					int index = SharedData.getInstance().getInt(user_id);
					if(index -1 >0)
					{
						SharedData.getInstance().set(user_id, index-1);
						pro_tv.setText("重新发送   "+SharedData.getInstance().getInt(user_id));
					}
					else
					{
						//隐藏pro_tv 
						SharedData.getInstance().set(user_id, 0);
						pro_tv.setVisibility(View.GONE);
					}
					// Base64 text holding a Java-serialized TaskBean, as written by the
					// PROGRESS_FAIL branch.
					String str = SharedData.getInstance().getString("failtask"+index);
					byte[]  base64Bytes = Base64.decodeBase64(str.getBytes());  
					ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);  
					try {  
					    ObjectInputStream ois = new ObjectInputStream(bais);  
					    TaskBean task1 = (TaskBean)ois.readObject();  
					    // The stored entry is removed only after it deserializes; if reading
					    // fails, the counter has already gone down but the entry stays.
					    SharedData.getInstance().removeDB("failtask"+index);
						Intent intentservice = new Intent(mainActivity,CTService.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("task", task1);
						intentservice.putExtras(bundle);
						getContext().startService(intentservice);
					}  
					catch (IOException e) {  
					    e.printStackTrace();  
					} catch (ClassNotFoundException e) {  
					    e.printStackTrace(); 
				}
				}
			});
			break;
		// Serializes the task field (the one onViewCreated sent to CTService) and appends it to
		// the queue. With a count of 0 it stores failtask1 and sets the count to 1. On an
		// IOException nothing is stored.
		case PROGRESS_FAIL:{
			pro_tv = (TextView) layout.findViewById(R.id.progress_tv);
			if (pro_tv.isShown()) {
				pro_tv.setText("发送失败");
			}
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(task);
				String taskStr =  new String(Base64.encodeBase64(baos.toByteArray())); 
			    int index = SharedData.getInstance().getInt(user_id)+1;
				SharedData.getInstance().set(user_id, index );
				SharedData.getInstance().set("failtask"+index, taskStr);
			} catch (IOException e1) {
			}
			break; 
			}
		// Slides the credit banner down from one own-height above, using the values that
		// setCreditShow or the receiver stored just before.
		case CREDIT_SHOW :
			credit_lin.startAnimation(mShowAction);  
			credit_lin.setVisibility(View.VISIBLE);
			cre_des_tv.setText(credit_des);
			cre_sco_tv.setText("积分+"+credit_score);
			break;
		case CREDIT_HIDE:
			credit_lin.startAnimation(mHiddenAction);  
			credit_lin.setVisibility(View.GONE);
			break;
		// Made visible before the isShown check; isShown also needs every ancestor to be visible.
		case PROGRESS_SUCCESS:
			pro_tv = (TextView) layout.findViewById(R.id.progress_tv);
			pro_tv.setVisibility(View.VISIBLE);
			if (pro_tv.isShown()) {
				pro_tv.setText("发送成功");
			}
			break;
		case PROGRESS_SHOW:
			pro_tv = (TextView) layout.findViewById(R.id.progress_tv);
			pro_tv.startAnimation(AnimationUtils.loadAnimation(getContext(),
					R.anim.push_in));
			pro_tv.setVisibility(View.VISIBLE);
			break;
		case PROGRESS_HIDE:
			pro_tv = (TextView) layout.findViewById(R.id.progress_tv);
			if (pro_tv.isShown()) {
				pro_tv.startAnimation(AnimationUtils.loadAnimation(getContext(),
						R.anim.push_out));
				pro_tv.setVisibility(View.INVISIBLE);
			}
			break;
		// Audit notice; the receiver follows it with PROGRESS_HIDE after 2 seconds.
		case TASK_AUDIT:
			pro_tv = (TextView) layout.findViewById(R.id.progress_tv);
			pro_tv.setVisibility(View.VISIBLE);
			if (pro_tv.isShown()) {
				pro_tv.setText("您发布的任务正在审核中");
			}
			break;
		// Shows a dialog with no cancel; its OK button logs out and returns to the main activity.
		case REPEAT_LOGIN:
			pro_tv = (TextView) layout.findViewById(R.id.progress_tv);
			if (pro_tv.isShown()) {
				pro_tv.setVisibility(View.INVISIBLE);
			}
			mainActivity.showAlertDlg("你的账号在其它设备登录", R.string.ok, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SharedData.getInstance().logout();
					MainApplication.getInstance().gotoMainActivity();
				}
			}, 0, null, false);
			break;
		
		// Sent by pull-to-refresh; it becomes a "tasks.json?" request for the current tab.
		case 2:
			this.getContent("tasks.json?");
			break;
		// Same dialog as REPEAT_LOGIN, but it leaves the status text as it is.
		case 33:
			mainActivity.showAlertDlg("你的账号在其它设备登录", R.string.ok, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SharedData.getInstance().logout();
					MainApplication.getInstance().gotoMainActivity();
				}
			}, 0, null, false);
			break;
		
		default:
			break;
		}
	}

	public static MainFragment newInstance() {

		MainFragment fragment = new MainFragment();

		return fragment;
	}

	/**
	 * Fails fast with IllegalArgumentException when the host does not implement
	 * FragmentInteraction.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof FragmentInteraction) {
			listterner = (FragmentInteraction) activity;
		} else {
			throw new IllegalArgumentException("activity must implements FragmentInteraction");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
	                         @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		context = (MainActivity) getActivity();
		layout = inflater.inflate(R.layout.fragment_main, container, false);
		// Created here, before onViewCreated, because the receiver and banner thread post to it.
		handler = new MyHandler();
		mScrollLayout = (ScrollableLayout) layout
				.findViewById(R.id.fmain_scrollable);
		setupPullToRefresh(layout);
		main_activity_hztl = (InfiniteViewPager) layout
				.findViewById(R.id.banner_viewpager);
		// Keeps up to four banner pages on each side alive, so fast swipes don't rebuild images.
		main_activity_hztl.setOffscreenPageLimit(4);
		main_activity_hztl.setPageMargin(20);
		// Otto registration for the setContent subscribers; onDestroy removes it, not
		// onDestroyView.
		AppBus.getInstance().register(this);
		return layout;
	}

	/**
	 * Order matters: the TaskManager and views first, then the fail-queue check, then
	 * initActionBar (which creates the child fragments) before any select or refresh call.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		main_view = view;
		taskManager = new TaskManager(this);
		main_ScrollLayout = (ScrollableLayout) view.findViewById(R.id.fmain_scrollable);
		topbar_surong_text = (TextView) view.findViewById(R.id.topbar_surong_text);
		main_viewpager = (ViewPager) view.findViewById(R.id.main_viewpager);
		main_courier_img = (ImageView) view.findViewById(R.id.main_courier_img);
		main_used_img = (ImageView) view.findViewById(R.id.main_used_img);
		main_money_img = (ImageView) view.findViewById(R.id.main_money_img);
		main_topic_img = (ImageView) view.findViewById(R.id.main_topic_img);
		credit_lin = (LinearLayout) view.findViewById(R.id.credit_lin);
		cre_des_tv = (TextView) view.findViewById(R.id.credit_des_tv);
		cre_sco_tv = (TextView) view.findViewById(R.id.credit_score_tv);
		
		main_courier_img.setOnClickListener(this);
		main_used_img.setOnClickListener(this);
		main_money_img.setOnClickListener(this);
		main_topic_img.setOnClickListener(this);
		mainActivity =(MainActivity)getActivity();
		// Lets MainActivity's getContent call back into taskWorking and taskComplete here, which
		// the activities.json load below uses.
		mainActivity.setAsyncListener(this);
		activityBeanList = new ArrayList<ActivityBean>(); 

		// Slides in from one own-height above (Y from -1 to 0); the hide animation is the reverse,
		// both 500 ms.
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);  
		mShowAction.setDuration(500);  

		mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f);  
		mHiddenAction.setDuration(500);  

		checkHaveFailTask();
		initActionBar(view);
		mainActivity.showProgressDlg();
		this.mainActivity.getContent("activities.json");
		main_ScrollLayout.setScrollableListener(this);

		// When a task was handed in for publishing, the intent must also carry publish_type. Each
		// type opens its pager page and records which child PROGRESS_REFRESH reloads; the task
		// then goes to CTService, whose broadcasts come back to MyReceiver.
		task = (TaskBean) getActivity().getIntent().getSerializableExtra("task");
		if(task!=null){
			String publish_type = getActivity().getIntent().getStringExtra("publish_type");
			user_id = SharedData.getInstance().getString("user_id");
			if(publish_type.equals("parttime")){
				select(3);
				this.setRrfreshFragment(0);
			}else if(publish_type.equals("secondhand"))
			{
				select(1);
				this.setRrfreshFragment(1);
			}else if(publish_type.equals("express")){
				select(2);
				this.setRrfreshFragment(2);
			}
			Intent intentservice = new Intent(mainActivity,CTService.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("task", task);
			intentservice.putExtras(bundle);
			getContext().startService(intentservice);
		}else if(getActivity().getIntent().hasExtra("to_topic")){
			select(0);
		}else{
			select(0);
		}

		// A credit award passed in the intent is shown the same way as one that comes by
		// broadcast.
		if(getActivity().getIntent().hasExtra("credit_des")){
			setCreditShow(getActivity().getIntent().getStringExtra("credit_des"), getActivity().getIntent().getStringExtra("credit_score"));
		}
	}


	/**
	 * Registered on the application context on each resume and removed in onPause, so broadcasts
	 * are handled only while the fragment is in the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("");
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		getContext().getApplicationContext().registerReceiver(receiver,filter);	
		if(SharedData.getInstance().isLogin()&&topbar_icon_img!=null)
		{
			// topbar_icon_img is null until initActionBar has run, hence the guard.
			setIcon(SharedData.getInstance().getString("avatar"));
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {

		super.onPause();		
		MobclickAgent.onPageEnd("MainScreen");
		getContext().getApplicationContext().unregisterReceiver(receiver);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Interrupting ends the banner loop after its current sleep at most; SystemClock.sleep does
	 * not throw, it keeps the interrupt flag set.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		AppBus.getInstance().unregister(this);
		if (thread != null) thread.interrupt();
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	/**
	 * The event position must be a decimal integer string. A non-empty count updates the comment
	 * number in place; an empty count makes the child fetch that item again. Pager positions are 1
	 * used, 2 courier, 3 money; position 0 (topic) does nothing.
	 */
	@Subscribe
	public void setContent(CommentCountBean data){
		if (data.getCount()!=null && data.getCount().length()>0) {
			if(main_viewpager.getCurrentItem()==3){
				menFragment.setComment(Integer.parseInt(data.getPosition()),data.getCount());
			}else if(main_viewpager.getCurrentItem()==1){
				usedFragment.setComment(Integer.parseInt(data.getPosition()),data.getCount());
			}else if(main_viewpager.getCurrentItem()==2){
				couFragment.setComment(Integer.parseInt(data.getPosition()),data.getCount());
			}
		}else{
			
			if(main_viewpager.getCurrentItem()==3){
				menFragment.getTask(Integer.parseInt(data.getPosition()));
			}else if(main_viewpager.getCurrentItem()==1){
				usedFragment.getTask(Integer.parseInt(data.getPosition()));
			}else if(main_viewpager.getCurrentItem()==2){
				couFragment.getTask(Integer.parseInt(data.getPosition()));
			}
		}
		
	}
	/**
	 * Topic events go to the topic tab by type; types other than like, comment or gift are
	 * ignored.
	 */
	@Subscribe
	public void setContent(TopicBean data){
		if(data.getType().equals("like")){
			topicFragment.setLike(data.getIndex(), data.getCount());
		}else if(data.getType().equals("comment")){
			topicFragment.setComment(data.getIndex(), data.getCount());
		}else if(data.getType().equals("gift")){
			topicFragment.setGiftRefresh(data.getIndex(), data.getCount());
		}
	}
	/**
	 * Otto picks the subscriber by parameter type, so every String posted on AppBus arrives here;
	 * only "topic" does anything.
	 */
	@Subscribe
	public void setContent(String type){
		if(type.equals("topic")){
			main_viewpager.setCurrentItem(0);
		}
	}
	
	/**
	 * 从数据库中获取失败队列，执行重新发送功能
	 */
	public void checkHaveFailTask()
	{
		// Only for a logged-in user with a positive queue count; it wires the same tap-to-resend
		// logic as TASK_REPUBLISH so that failures from earlier sessions can be resent.
		if(SharedData.getInstance().isLogin()){
			user_id = SharedData.getInstance().getString("user_id");
			if(SharedData.getInstance().getInt(user_id)>0)
			{
				pro_tv = (TextView) layout.findViewById(R.id.progress_tv);
				pro_tv.setVisibility(View.VISIBLE);
				pro_tv.setText("重新发送   "+SharedData.getInstance().getInt(user_id));
				pro_tv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int index = SharedData.getInstance().getInt(user_id);
						if(index -1 >0)
						{
							SharedData.getInstance().set(user_id, index-1);
							pro_tv.setText("重新发送   "+SharedData.getInstance().getInt(user_id));
						}
						else
						{
							//隐藏pro_tv 
							SharedData.getInstance().set(user_id, 0);
							pro_tv.setVisibility(View.GONE);
						}
						String str = SharedData.getInstance().getString("failtask"+index);
						byte[]  base64Bytes = Base64.decodeBase64(str.getBytes());  
						ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);  
						try {  
							ObjectInputStream ois = new ObjectInputStream(bais);  
							TaskBean task1 = (TaskBean)ois.readObject();  
							SharedData.getInstance().removeDB("failtask"+index);
							Intent intentservice = new Intent(mainActivity,CTService.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("task", task1);
							intentservice.putExtras(bundle);
							getContext().startService(intentservice);
						}  
						catch (IOException e) {  
							e.printStackTrace();  
						} catch (ClassNotFoundException e) {  
							e.printStackTrace(); 
						}
					}
				});
			}
		}
	}


	/**
	 * Sets which child PROGRESS_REFRESH reloads: 0 money, 1 used, 2 courier.
	 */
	public void setRrfreshFragment(int index){
		refrag_index = index;
	}

	/**
	 * Builds the request URL and returns the raw response from WebTool; the parameters are from
	 * TaskManager or MainActivity's getContent.
	 */
	@Override
	public String taskWorking(String[] params) {
		String result = null;
		String user_id = SharedData.getInstance().getString("user_id");
		if (params[0].equals("tasks.json?")) {
			String re_type = "";
			// Maps the pager position to the server filter: 1 secondhand, 2 express, 3 parttime.
			// Position 0 uses the topics endpoint filtered by user_id instead.
			re_index = main_viewpager.getCurrentItem();
			if (re_index == 3) {
				re_type = "parttime";
			} else if (re_index == 1) {
				re_type = "secondhand";
			} else if (re_index == 2) {
				re_type = "express";
			}
			result = re_index == 0 ? WebTool
					.getResponseString(
							"https://www.errandhub.example/api/v1/topics.json?per_page=10&page=1&user_id="+user_id+"&filter=circle"
							, null)
					: WebTool
					.getResponseString(
							"https://www.errandhub.example/api/v1/" + params[0]
									+ "per_page=10&page=1"
									+ "&lat="
									+ SharedData.getInstance().getString("latitude")
									+ "&lng="
									+ SharedData.getInstance().getString("longitude")
									+ "&filter=" + re_type , null);

		} else if (params[0].equals("activities.json")) {
			// The activities.json key requests the express task list by location; taskComplete
			// reads its "activity" array.
			result = WebTool
					.getResponseString(
							"https://www.errandhub.example/api/v1/tasks.json?per_page=10&page=1"
									+ "&lat="
									+ SharedData.getInstance().getString("latitude")
									+ "&lng="
									+ SharedData.getInstance().getString("longitude")
									+ "&filter=express" ,
									null);
		}
		return result;
	}

	/**
	 * Gets the response that AndroidTool.respeons returns (null is skipped) and routes it by
	 * request key.
	 */
	@Override
	public void taskComplete(String data, String[] params) {
		data = AndroidTool.respeons(getContext(), data);
		mainActivity.removeProgressDlg();
		if (params[0].equals("tasks.json?")) {
			// Closes the pull-to-refresh header before parsing, so a bad reply cannot leave it
			// open.
			mPtrFrame.refreshComplete();
			if(data!=null){
				JSONObject tasklist;
				try {
					tasklist = new JSONObject(data);
					if (re_index == 0) {
						topicFragment.isTopic(data, "refresh");
					} else if (re_index == 1) {
						usedFragment.setData(tasklist);
					} else if (re_index == 2) {
						couFragment.setData(tasklist);
					} else if (re_index == 3) {
						menFragment.setData(tasklist);
					}
					// Read after the tab data has been set, so a reply without "activity" still
					// updates the tab; the JSONException only skips the banner.
					JSONArray activity=tasklist.getJSONArray("activity");
					setActivity(activity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else if(params[0].equals("activities.json")){
			mainActivity.removeProgressDlg();
			if(data!=null)
			{
				JSONArray activity;
				try {
					activity = new JSONObject(data).getJSONArray("activity");
					setActivity(activity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 广告块滑动
	 */

	public void setActivity(JSONArray activity){
		// Rebuilds the whole banner from scratch each time: the bean list, the image adapter and
		// its infinite wrapper.
		try {
			activityBeanList.clear();
			for(int i=0;i<activity.length();i++){
				String top_bar=activity.getJSONObject(i).optString("top_bar");
				String ac_name=activity.getJSONObject(i).optString("name");
				String ac_des=activity.getJSONObject(i).optString("description");
				String icon_url=activity.getJSONObject(i).optString("icon_url");
				String website_url=activity.getJSONObject(i).optString("website_url");
				String activity_id=activity.getJSONObject(i).optString("id");
				String smallbanner_url=activity.getJSONObject(i).optString("banner_url");
				ActivityBean activityBean = new ActivityBean(top_bar,ac_name, ac_des,icon_url,website_url,smallbanner_url,activity_id);
				activityBeanList.add(activityBean);
			}
			// An empty array gives the pager an adapter with no pages.
			ImagePagerAdapter imagePagerAdapter=new ImagePagerAdapter(getContext(),activityBeanList);
			InfinitePagerAdapter adapter = new InfinitePagerAdapter(imagePagerAdapter);
			main_activity_hztl.setAdapter(adapter);
			// Only one ticker is ever started; later calls just swap the adapter, and the running
			// thread keeps advancing whatever is set.
			if(thread == null)
			{
				thread = new Thread() {
					@Override
					public void run() {
						while (true) {
							// Sends message 1 every 4.5 seconds; the interrupt check follows the
							// sleep, so shutdown waits out the current sleep.
							SystemClock.sleep(4500);
							if (isInterrupted()) return;
							handler.sendEmptyMessage(1);
						}
					}
				};
				thread.start();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录刷新数据
	 */

	public void setLoginRefresh(){
		// Reloads the money, courier and used tabs; the topic tab is not refreshed here.
		couFragment.setLoginRefresh();
		menFragment.setLoginRefresh();
		usedFragment.setLoginRefresh();
	}

	private void setupPullToRefresh(View layout) {
		mPtrFrame = (PtrClassicFrameLayout) layout
				.findViewById(R.id.rotate_header_web_view_frame);
		mPtrFrame.setLastUpdateTimeRelateObject(this);

		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			                                 View header) {
				// Refresh is allowed only when the scrollable layout reports it can pull (canPtr).
				return mScrollLayout.canPtr();
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) { 
				// Online: message 2 starts the load and taskComplete closes the header. Offline: a
				// toast, and the header closes on its own after 1.5 s.
				if (AndroidTool.isNetworkAvailable(getContext())) {
					handler.sendEmptyMessage(2);
				} else {
					mainActivity.showToast("网络异常");
					mPtrFrame.postDelayed(new Runnable() {
						public void run() {
							mPtrFrame.refreshComplete();
						}
					}, 1500);
				}
			}
		});
		mPtrFrame.setResistance(1.7f);
		mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		mPtrFrame.setDurationToClose(200);
		mPtrFrame.setDurationToCloseHeader(1000);
		// With setPullToRefresh(false) the refresh starts on release, not as soon as the pull
		// passes 1.2 header heights; the header stays visible during the load.
		mPtrFrame.setPullToRefresh(false);
		mPtrFrame.setKeepHeaderWhenRefresh(true);
	}


	/**
	 * Builds the titles, tabs, child pages and pager, in this order; initActionBar must run once
	 * per view because both lists only grow.
	 */
	protected void initActionBar(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeigh = dm.heightPixels;
		addListtitle();
		topbar_top_linear = (LinearLayout) view.findViewById(R.id.topbar_top_linear);
		ViewTreeObserver vto2 = topbar_top_linear.getViewTreeObserver();
		// Each listener stores a height after the first layout and then removes itself; onscrollTo
		// ignores scrolling until both heights are non-zero.
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@TargetApi(16)
			@Override
			public void onGlobalLayout() {
				topbar_top_linear_height = topbar_top_linear.getHeight();
				topbar_top_linear.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		topbar_icon_img = (ImageView) view.findViewById(R.id.topbar_icon_img);
		topbar_addtask_lin = (LinearLayout) view.findViewById(R.id.topbar_addtask_lin);

		topbar_title_tab1 = (TabLayout) view.findViewById(R.id.topbar_title_tab1);
		topbar_addtask_lin.setOnClickListener(this);
		ViewTreeObserver vto1 = main_activity_hztl.getViewTreeObserver();
		vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@TargetApi(16)
			@Override
			public void onGlobalLayout() {
				main_activity_hztl_height = main_activity_hztl.getHeight();
				int width = main_activity_hztl.getWidth();
				main_activity_hztl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		main_task_linear = (LinearLayout) view.findViewById(R.id.main_task_linear);
		ViewTreeObserver vto = main_task_linear.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@TargetApi(16)
			@Override
			public void onGlobalLayout() {
				main_task_linear_height = main_task_linear.getHeight();
				main_task_linear.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
		// Fills fragmentList before the adapter reads it and before the cast of page 0 below.
		addListFragment();
		topbar_icon_img.setOnClickListener(new View.OnClickListener() {
			                                   @Override
			                                   public void onClick(View view) {
				                                   context.openDrawerLayout();
			                                   }
		                                   }
		);
		// The four tabs use list_title indices 0 to 3, so addListtitle must have run first.
		topbar_title_tab1.setTabMode(TabLayout.MODE_FIXED);
		topbar_title_tab1.addTab(topbar_title_tab1.newTab().setText(list_title.get(0)));
		topbar_title_tab1.addTab(topbar_title_tab1.newTab().setText(list_title.get(1)));
		topbar_title_tab1.addTab(topbar_title_tab1.newTab().setText(list_title.get(2)));
		topbar_title_tab1.addTab(topbar_title_tab1.newTab().setText(list_title.get(3)));
		pagerAdapter = new AcceptPagerAdapter(getActivity()
				.getSupportFragmentManager(), fragmentList, list_title);
		main_viewpager.setAdapter(pagerAdapter);
		main_viewpager.setOffscreenPageLimit(4);
		topbar_title_tab1.setupWithViewPager(main_viewpager);
		// Each child page must implement ScrollableContainer, or this cast and the one in
		// onPageSelected throw.
		main_ScrollLayout.getHelper().setCurrentScrollableContainer(
				(ScrollableHelper.ScrollableContainer) fragmentList.get(0));
		main_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			                                       @Override
			                                       public void onPageScrolled(int position,
			                                                                  float positionOffset,
			                                                                  int positionOffsetPixels) {

			                                       }

			                                       @Override
			                                       public void onPageSelected(int position) {
				                                       // Hands the nested-scroll target to the new page and
				                                       // syncs the icon row with the pager.
				                                       main_ScrollLayout.getHelper()
						                                       .setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragmentList.get(position));
				                                       select(position);
			                                       }

			                                       @Override
			                                       public void onPageScrollStateChanged(
					                                       int state) {
			                                       }
		                                       }
		);
	}


	/**
	 * Appends and does not reset; the tab order is topic, second-hand, express, money.
	 */
	public void addListtitle() {
		list_title.add("话题");
		list_title.add("二手");
		list_title.add("快递");
		list_title.add("赚钱");
	}

	/**
	 * The order added here sets the pager positions: 0 topic, 1 used, 2 courier, 3 money.
	 */
	public void addListFragment() {

		couFragment = new CourierFragment();
		usedFragment = new UsedFragment();
		menFragment = new MoneyFragment();
		topicFragment = new TopicFragment();
		fragmentList.add(topicFragment);
		fragmentList.add(usedFragment);
		fragmentList.add(couFragment);
		fragmentList.add(menFragment);
	}

	/**
	 * Null until onViewCreated has set the pager.
	 */
	public ViewPager getMain_viewpager() {
		return main_viewpager != null ? main_viewpager : null;
	}

	/**
	 * Returns the current view_height at once; the listener updates it only after the next layout,
	 * so a first call gets the previous value (0 at start).
	 */
	public int getheight(final View view) {
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@TargetApi(16)
			@Override
			public void onGlobalLayout() {
				view_height = view.getHeight();
				int width = view.getWidth();
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		return view_height;

	}
	/**
	 * Handles the icon row, the add-task button and the buttons in the create-task dialog.
	 */
	@Override
	public void onClick(View view) {
		// While the dialog is open and the user is logged out, any click opens LoginActivity
		// (request code 204) instead of doing its action.
		if (dialog!=null && dialog.isShowing() && !SharedData.getInstance().isLogin()) {
			Intent intent =new Intent(getActivity(),LoginActivity.class);
			startActivityForResult(intent, 204);
		}else {
			if (dialog!=null && dialog.isShowing()) {
				dialog.dismiss();
			}
			switch(view.getId()){
			case R.id.main_topic_img:
				select(0);
				break;
			case R.id.topbar_addtask_lin:
				showCreateTaskDialog();
				break;
			case R.id.main_used_img:
				select(1);
				break;
			case R.id.main_courier_img:
				select(2);
				break;
			case R.id.main_money_img:
				select(3);
				break;
			// Each publish button opens its editor, with type extras "earn_money", "second_hand"
			// and "express"; the borrowing button sends none. The cancel button has no case and
			// only dismisses the dialog.
			case R.id.pop_money_relative:
				Intent intent02 = new Intent(getContext(), EarnPublishActivity.class);
				intent02.putExtra("type","earn_money");
				startActivity(intent02);
				break;
			case R.id.pop_used_relative:
				Intent intent01 = new Intent(getContext(), SHandPublishActivity.class);
				intent01.putExtra("type","second_hand");
				startActivity(intent01);
				break;
			case R.id.pop_delivery_relative:
				Intent intent = new Intent(getContext(), ExpressPublishActivity.class);
				intent.putExtra("type","express");
				startActivity(intent);
				break;
			case R.id.pop_borrowing_relative:
				Intent intent03 = new Intent(getActivity(), IWantBorrowActivity.class);
				startActivity(intent03);
				break;
			}
		}
	}


	/**
	 * Resets all four icons to white, then colors one and jumps to its page without animation.
	 */
	public void select(int index) {
		main_courier_img.setImageResource(R.mipmap.mainpage_delivery_white);
		main_used_img.setImageResource(R.mipmap.mainpage_second_hand_white);
		main_money_img.setImageResource(R.mipmap.mainpage_money_white);
		main_topic_img.setImageResource(R.mipmap.mainpage_theme_white);
		
		switch (index) {
		case 0:
			main_topic_img.setImageResource(R.mipmap.mainpage_theme_color);
			main_viewpager.setCurrentItem(0,false);
			break;
		case 1:
			main_used_img.setImageResource(R.mipmap.mainpage_second_hand_color);
			main_viewpager.setCurrentItem(1,false);
			break;
		case 2:
			main_courier_img.setImageResource(R.mipmap.mainpage_delivery_color);
			main_viewpager.setCurrentItem(2,false);
			break;
		case 3:
			main_money_img.setImageResource(R.mipmap.mainpage_money_color);
			main_viewpager.setCurrentItem(3,false);
			break;
		// Indexes outside 0 to 3 leave every icon white and the page unchanged.
		default:
			break;
		}
	}

	/**
	 * Shows the tab strip once the scroll passes the task row plus a twentieth of the banner
	 * height.
	 */
	@Override
	public void onscrollTo(int y) {
		if (main_task_linear_height == 0 || main_activity_hztl_height == 0) {
			return;
		}
		// Integer division runs first: with a task row of 300 and a banner of 400, 400/200*10 =
		// 20, so y1 = 320 and y2 = 720. A banner of 390 gives 10, not 19.5.
		int y1 = main_task_linear_height + main_activity_hztl_height / 200*10;
		int y2 = main_task_linear_height + main_activity_hztl_height  + main_activity_hztl_height / 200*10;
		// Above 320 shows the tabs and below hides them; exactly 320 keeps the current state.
		if (y > y1 || y == y2) {
			showTabLayout();
		} else if (y < y1) {
			dissTabLayout();
		}

	}
	public void showTabLayout() {
		topbar_surong_text.setVisibility(View.GONE);
		topbar_title_tab1.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE, not GONE, so the tab strip keeps its space in the top bar.
	 */
	public void dissTabLayout() {
		topbar_surong_text.setVisibility(View.VISIBLE);
		topbar_title_tab1.setVisibility(View.INVISIBLE);
	}

	/**
	 * type uses refrag_index numbering: 0 money, 1 used, 2 courier; other values do nothing.
	 */
	public  void getTask(int position,int type){
		if(type == 0){
			menFragment.getTask(position);
		}else if(type == 1){
			usedFragment.getTask(position);
		}else if(type == 2){
			couFragment.getTask(position);
		}
	}
	

	/**
	 * A new Dialog is made on each open; its buttons route to this fragment's onClick, which also
	 * dismisses it.
	 */
	public void showCreateTaskDialog() {
		dialog = new Dialog(getActivity(),R.style.ActionSheetDialogStyle);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_createtask, null);
		RelativeLayout pop_delivery_relative = (RelativeLayout) view.findViewById(R.id.pop_delivery_relative);
		RelativeLayout pop_used_relative = (RelativeLayout) view.findViewById(R.id.pop_used_relative);
		RelativeLayout pop_money_relative = (RelativeLayout) view.findViewById(R.id.pop_money_relative);
		RelativeLayout pop_borrowing_relative = (RelativeLayout) view.findViewById(R.id.pop_borrowing_relative);
		RelativeLayout pop_cancel_relative = (RelativeLayout) view.findViewById(R.id.pop_cancel_relative);
		// The cancel button has no case in onClick, so clicking it only dismisses the dialog
		// there.
		pop_cancel_relative.setOnClickListener(this);
		pop_delivery_relative.setOnClickListener(this);
		pop_used_relative.setOnClickListener(this);
		pop_money_relative.setOnClickListener(this);
		pop_borrowing_relative.setOnClickListener(this); 
		dialog.setContentView(view);
        //获取Dialog所在的窗体
        Window dialogWindow = dialog.getWindow();
        //设置Dialog从窗体底部弹出
        dialogWindow.setGravity(Gravity.BOTTOM); 
        //获得窗体的属性
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //宽度铺满，高度为包裹内容
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.y = 0;
        //将属性设置给窗体
        dialogWindow.setAttributes(lp);
        // The window sits at the bottom, full width and as tall as its content, with a custom
        // enter/exit animation.
        dialogWindow.setWindowAnimations(R.style.mypopwindow_anim_style); 
        //显示对话框
        dialog.show();
	}

	/**
	 * Hosts must implement this; onAttach checks for it.
	 */
	public interface FragmentInteraction {
		public void process(ScrollView scrollView, ViewPager viewPager);
	}

	public interface Callbacks {
		public void onItemSelected(String id);
	}

	/**
	 * Does nothing before onViewCreated has created the TaskManager.
	 */
	public void getContent(String... urlStrings) {
		if (taskManager != null) {
			taskManager.getContent(urlStrings);
		}
	}
	/**
	 * Loads the avatar from a CDN URL built from the stored avatar key with a thumbnail suffix,
	 * clipped to a circle, with a placeholder while loading.
	 */
	public void setIcon(String aatar_url){
		Glide.with(context).load(Uri.parse("https://cdn.errandhub.example/%40" + aatar_url) +"-thumb128").placeholder(R.mipmap.uesr_placeholder).transform(new CircleTransformt(context)).into(topbar_icon_img);
	}
	
	/**
	 * Does nothing until addListFragment has created the topic tab.
	 */
	public void onclickLike(int topic_id,int index){
		if(topicFragment != null){
			topicFragment.onclickLike(topic_id, index);
		}
	}
	/**
	 * Turns CTService's "response" extra into handler messages, so no view is touched from the
	 * broadcast itself.
	 */
	private class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Kept in a field and read only in this method; credit_des and credit_score are set
			// just before CREDIT_SHOW runs.
			creatTaskResponse = bundle.getString("response");
			if(creatTaskResponse!=null){
				if(creatTaskResponse.equals("show")){
					handler.sendEmptyMessage(PROGRESS_SHOW);
				}else if(creatTaskResponse.equals("success")){
					handler.sendEmptyMessage(PROGRESS_SUCCESS);
					handler.sendEmptyMessageDelayed(PROGRESS_REFRESH, 2000);
				}
				else if(creatTaskResponse.equals("fail")){
					handler.sendEmptyMessage(PROGRESS_FAIL);
					handler.sendEmptyMessageDelayed(TASK_REPUBLISH, 2000);
				}
				else if(creatTaskResponse.equals("用户认证失败")){
					handler.sendEmptyMessage(REPEAT_LOGIN);
				}else if(creatTaskResponse.equals("您发布的任务目前还在审核中")){
					handler.sendEmptyMessage(TASK_AUDIT);
					handler.sendEmptyMessageDelayed(PROGRESS_HIDE, 2000);
				}else if(creatTaskResponse.equals("credit")){
					credit_des = bundle.getString("credit_des");
					credit_score = bundle.getString("credit_score");
					handler.sendEmptyMessage(CREDIT_SHOW);
					handler.sendEmptyMessageDelayed(CREDIT_HIDE, 3000);
				}
				else
				{
					// Any other non-null response also stores the task, but the prompt is hidden
					// after two seconds instead of offering a resend.
					handler.sendEmptyMessage(PROGRESS_FAIL);
					handler.sendEmptyMessageDelayed(PROGRESS_HIDE, 2000);

				}
			}
		}
	}
	/**
	 * Shows the credit banner for three seconds; the handler must already exist, which
	 * onCreateView makes sure of.
	 */
	public void setCreditShow(String des,String score){
		credit_des = des;
		credit_score = score;
		handler.sendEmptyMessage(CREDIT_SHOW);
		handler.sendEmptyMessageDelayed(CREDIT_HIDE, 3000);
	}
}
