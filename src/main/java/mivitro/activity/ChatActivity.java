/*
 * Hosts a chat screen in one of three modes chosen from the launching intent: a group chat by
 * numeric group id, a direct chat with a given user id, or a chat tied to a task between its owner
 * and its employee. The chat itself is an IM SDK fragment kept in mCurrentFrontFragment, which
 * also receives forwarded activity results and back presses. Server calls start in getContent,
 * which hands its arguments to the TaskManager; taskWorking builds each request from those same
 * arguments, and taskComplete routes the response into setChatHead. setChatHead fills the shared
 * task fields that btnClick, updateBtn and the update request read, so the action button only
 * works once a task response has been parsed.
 */
package mivitro.activity;

import mivitro.sample.ChattingOperationCustomSample;
import mivitro.sample.LoginSampleHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.cloud.contact.YWProfileInfo;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.YWContactFactory;
import com.alibaba.mobileim.conversation.IYWConversationService;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeType;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.alibaba.mobileim.utility.IMAutoLoginInfoStoreUtil;
import com.elberex.assist.BaseActivity;
import com.elberex.assist.ConfirmOrderActivity;
import com.elberex.assist.R;
import com.elberex.assist.ReMarkActivity;
import com.elberex.assist.RedpacketActivity;
import com.elberex.assist.TaskDetailActivity;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.TaskManager;
import com.elberex.utility.WebTool;
import com.elberex.value.TaskValue;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own TaskListener: the string arrays given to getContent come back as the contents
 * argument of taskWorking and taskComplete, with element 0 choosing the request kind.
 */
public class ChatActivity extends BaseActivity implements TaskListener{
	private TaskManager _taskManager;

	private YWIMKit mIMKit;
	private static final String TAG = "ChatActivity";
	public static final String TARGET_ID = "targetId";
	/**
	 * Group id taken from the TARGET_ID extra; 0 means the screen is not a group chat, and
	 * confirmDelete and onActivityResult branch on that. createTribe overwrites it with the id of
	 * a newly created group.
	 */
	long targeid;
	private Fragment mCurrentFrontFragment;
	private IYWTribeService mTribeService;

	/**
	 * Whole parsed response from the last setChatHead call; redPacket reads the coupon from it.
	 */
	private JSONObject node;
	private AlertDialog dialog;
	/**
	 * True while the task detail view is shown; the top-bar toggle flips it together with the
	 * view's visibility and the button icon.
	 */
	private Boolean flag = true;
	private ImageView red_packet_img;
	private ChatActivity context;

	private TaskValue value;
	private Button mBtn;

	private String status;
	private String task_type;

	String owner_id;
	String employee_id;

	/**
	 * True when the current user is the paying side of the task: the owner of a "buy" task or the
	 * non-owner of a "sell" task. It starts true and keeps its previous value for any other task
	 * type.
	 */
	boolean bOwner = true;

	/**
	 * Peer chosen in the task-chat branch of onCreate; the task card button sends its custom
	 * message to this id.
	 */
	private String userId;
	private LinearLayout taskdetail_linear;
	private JSONObject task;
	private LinearLayout taskdetail_isgroup_linear;
	/**
	 * Empty until setChatHead finds at least one image URL in the task, so the task card message
	 * can go out with an empty image.
	 */
	private String imgUrl = "";

	String task_id;
	/**
	 * Peer for direct chats; it comes from the intent, and the task-chat branch replaces it with
	 * the chosen peer.
	 */
	private String user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alibabachat);
		setTopbarLeftBackBtn();
		// Must run before any getContent call, since getContent silently drops requests while
		// _taskManager is still null.
		setAsyncListener(this);
		context = this;
		final Button delete_btnButton = getTopbarDelete();
		delete_btnButton.setCompoundDrawablesWithIntrinsicBounds(
				null,
				null,
				getResources().getDrawable(R.drawable.topbar_msg_select_up),
				null);
		View task_v = findViewById(R.id.taskdetail_v);
		mBtn = (Button)task_v.findViewById(R.id.btn);
		View v = findViewById(R.id.detail_v);
		// Opens the full task page; this needs task to be set already, which only happens after
		// setChatHead has parsed a response.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidTool.isAddLine("task_detail");
				String task_id = task.optString("id");	
				Intent intent = new Intent(ChatActivity.this,TaskDetailActivity.class);
				intent.putExtra("task_id", task.optString("id"));
				startActivity(intent);
			}
		});
		// Shows or hides the detail view. The "up" icon marks the shown state, matching the icon
		// set on start while flag is true.
		delete_btnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View v1 = findViewById(R.id.detail_v);
				AndroidTool.isAddLine("task_info");
				if(flag){
					v1.setVisibility(View.GONE);
					flag =false;
					delete_btnButton.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(R.drawable.topbar_msg_select),
							null);
				}else{
					v1.setVisibility(View.VISIBLE);
					flag = true;
					delete_btnButton.setCompoundDrawablesWithIntrinsicBounds(
							null,
							null,
							getResources().getDrawable(R.drawable.topbar_msg_select_up),
							null);

				}
			}
		});
		showTopbarRightbtn(true);
		setTopbarRightbtn(R.drawable.topbar_delete_select, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AndroidTool.isAddLine("delete_record");
				confirmDelete();
			}
		});
		showTopbarRightbtn(true);
		setTopbarRightbtn(R.drawable.topbar_delete_select, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AndroidTool.isAddLine("delete_record");
				confirmDelete();
			}
		});

		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnClick();
			}
		});

		taskdetail_isgroup_linear = (LinearLayout)findViewById(R.id.taskdetail_isgroup_linear);
		mIMKit = (YWIMKit) LoginSampleHelper.getInstance().getIMKit();
		mTribeService = mIMKit.getTribeService();
		Intent intent = getIntent();
		targeid = intent.getLongExtra(TARGET_ID, 0L);
		user_id = intent.getStringExtra("user_id");
		// Group mode: the task panel for a single chat is hidden and the conversation record is
		// fetched by group id, and that response also goes through setChatHead.
		if (targeid != 0) {		//检测是否存在群聊的标识，如果存在则走群聊流程，创建 TribeChattingFragment
			taskdetail_isgroup_linear.setVisibility(View.GONE);
			createFragment(targeid);
			getContent("conversations","" + targeid,"group");
		}else if(user_id != null && user_id.length() > 0){
			IYWContactService contactManager = mIMKit.getContactService();
			List<String> uids = new ArrayList<String>();
			uids.add(user_id);
			// Only the display name is used. The first profile's nick is shown whole when under 11
			// characters; a 15-character nick becomes its first 10 characters plus "...". Errors
			// leave the title unchanged.
			contactManager.fetchUserProfile(uids,LoginSampleHelper.APP_KEY, new IWxCallback() {
				@Override
				public void onSuccess(Object... result) {
					if (result != null && result.length > 0) {
						@SuppressWarnings("unchecked")
						List<YWProfileInfo> infos = (List<YWProfileInfo>) result[0];
						if (infos.size() > 0) {
							YWProfileInfo profileInfo = infos.get(0);
							String infoName = profileInfo.nick;
							if (infoName.length() < 11) {
								setTopbarTitle(profileInfo.nick, null);
							} else {
								setTopbarTitle(infoName.substring(0, 10) + "...", null);
							}
						}
					}
				}
				@Override
				public void onError(int i, String s) {

				}

				@Override
				public void onProgress(int i) {

				}
			});
			// A direct chat carries no task, so the detail toggle and the task panel are hidden
			// and no task request is made.
			delete_btnButton.setVisibility(View.GONE);
			task_v.setVisibility(View.GONE);
			mCurrentFrontFragment = mIMKit.getChattingFragment(user_id, LoginSampleHelper.APP_KEY);
			getSupportFragmentManager().beginTransaction().replace(R.id.wx_chat_container, mCurrentFrontFragment).commit();
		} else {	//否则走单聊流程，创建ChattingFragment
			String employee_name = intent.getStringExtra("employee_name");  //被点击的单聊用户名
			String owner_name = intent.getStringExtra("owner_name");  //被点击的单聊用户名
			String task_id = intent.getStringExtra("task_id");  
			String task_name = intent.getStringExtra("task_name");  
			// All three extras are needed; if any is missing, no chat fragment is attached and no
			// task is fetched.
			if (employee_name != null && owner_name != null && task_id != null) {
				YWIMCore mIMCore = YWAPI.createIMCore(IMAutoLoginInfoStoreUtil.getLoginUserId(), IMAutoLoginInfoStoreUtil.getAppkey());
				// If the stored chat name equals the owner's name, the user is the owner, so the
				// peer is the employee; otherwise the peer is the owner. Both cases fetch the task
				// with the stored latitude and longitude.
				if(SharedData.getInstance().getString("chat_name").equals(owner_name)){
					user_id = employee_name;
					userId = employee_name;
					mCurrentFrontFragment = mIMKit.getChattingFragment(employee_name, LoginSampleHelper.APP_KEY);
					getContent("task",task_id,SharedData.getInstance().getString("latitude"),SharedData.getInstance().getString("longitude"));
				}else{
					user_id = owner_name;
					userId = owner_name;
					mCurrentFrontFragment = mIMKit.getChattingFragment(owner_name, LoginSampleHelper.APP_KEY);
					getContent("task",task_id,SharedData.getInstance().getString("latitude"),SharedData.getInstance().getString("longitude"));
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.wx_chat_container, mCurrentFrontFragment).commit();
			}
		}
	}
	/**
	 * Acts on the status and bOwner set by setChatHead, so it relies on a task response having
	 * been parsed first. The payer can pay or confirm completion, the other side can agree to a
	 * refund, and either side can leave a review once the task is done.
	 */
	private void btnClick(){
		if(status.equals("paying")){	// 需要付款
			if(bOwner){
				Intent intent = new Intent(this,ConfirmOrderActivity.class);
				intent.putExtra("task_id", task_id);
				// Request code 0 is not handled in onActivityResult here; the result only reaches
				// the chat fragment.
				startActivityForResult(intent, 0);
			}
		}else if(status.equals("paid")){	// 已付款
			if(bOwner)	//是雇主
			{
				String content = "确认完成后，将付款给接单人，确认任务完成了吗？";
				showAlertDlg(content,R.string.finish, new View.OnClickListener() {	// 确认完成
					@Override
					public void onClick(View v) {
						// The button is disabled before the request so that a second tap cannot
						// send confirm_done twice; the response passes through setChatHead, which
						// calls updateBtn again.
						mBtn.setEnabled(false);
						mBtn.setText("已付款");
						showProgressDlg();
						getContent("updateTask.json","confirm_done");
						removeAlertDlg();
					}
				}, R.string.nofinish, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeAlertDlg();
					}
				}, true);
			}
		}else if(status.equals("done")){	//已完成
			// Review branch: each side may review once, and the owner_remarked or
			// employee_remarked flag decides whether the review screen opens. The button stays
			// disabled until the next response refreshes it.
			String uid = (String)SharedData.getInstance().getString("user_id");
			if(uid.equals(owner_id)){	//用户是雇主
				boolean owner_remarked = task.optBoolean("owner_remarked");
				if(!owner_remarked){
					mBtn.setEnabled(false);
					Intent intent = new Intent(this,ReMarkActivity.class);
					intent.putExtra("owner_name", value.getOwner_name());
					intent.putExtra("task_name", value.getTask_name());
					intent.putExtra("task_address", value.getTask_addr());
					intent.putExtra("task_price", value.getTask_price());
					intent.putExtra("time", value.getTask_time());
					// The review target is always the other party: the employee when the user owns
					// the task, otherwise the owner.
					if(SharedData.getInstance().getString("user_id").equals(owner_id)){
						intent.putExtra("target_user_id", employee_id);
					}else{
						intent.putExtra("target_user_id", owner_id);
					}
					intent.putExtra("task_id", value.getTask_id()+"");
					startActivity(intent);
				}
			}else{
				//用户是雇员
				boolean employee_remarked = task.optBoolean("employee_remarked");
				if(!employee_remarked){
					mBtn.setEnabled(false);
					Intent intent = new Intent(this,ReMarkActivity.class);
					intent.putExtra("owner_name", value.getOwner_name());
					intent.putExtra("task_name", value.getTask_name());
					intent.putExtra("task_address", value.getTask_addr());
					intent.putExtra("task_price", value.getTask_price());
					intent.putExtra("time", value.getTask_time());
					if(SharedData.getInstance().getString("user_id").equals(owner_id)){
						intent.putExtra("target_user_id", employee_id);
					}else{
						intent.putExtra("target_user_id", owner_id);
					}
					intent.putExtra("task_id", value.getTask_id()+"");
					startActivity(intent);
					
				}
			}
		}else if(status.equals("refunding")){	//任务退款的时候显示的状态
			// Only the non-paying side can confirm a refund; both refund statuses send the same
			// confirm_refund action.
			if(!bOwner){
				mBtn.setEnabled(false);
				showProgressDlg();
				getContent("updateTask.json","confirm_refund");
			}
		}else if(status.equals("refund_confirming")){	//任务退款的时候显示的状态
			if(!bOwner){
				mBtn.setEnabled(false);
				showProgressDlg();
				getContent("updateTask.json","confirm_refund");
			}
		}
	}

	/**
	 * Replaces whatever fragment is in the chat container with the group chat fragment for the
	 * given id; it is called from onCreate and from the handler after a group is created.
	 */
	private void createFragment(long targeid) {
		// 根据Tribe ID 初始化TribeChattingFragment
			mCurrentFrontFragment = LoginSampleHelper.getInstance().getIMKit().getTribeChattingFragment(targeid);
			getSupportFragmentManager().beginTransaction().replace(R.id.wx_chat_container, mCurrentFrontFragment).commit();
		return;
	}

	/**
	 * After confirmation, clears every message of the current conversation: the group conversation
	 * when targeid is set, otherwise the direct conversation with user_id, which is created first
	 * if it does not yet exist.
	 */
	private void confirmDelete(){
		String content = "确定要删除全部消息吗？";
		showAlertDlg(content,R.string.ok, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidTool.isAddLine("delete_record_done");
				IYWConversationService conversationService = LoginSampleHelper
						.getInstance().getIMKit().getConversationService();
					if(targeid != 0){
						YWConversation conversation = conversationService.getTribeConversation(targeid);	
						conversation.getMessageLoader().deleteAllMessage();		//	删除某条会话的消息记录
					}else{
					YWConversation conversation = conversationService.getConversationByUserId(user_id, LoginSampleHelper.APP_KEY);
					if(conversation == null){
						IYWContact contact = YWContactFactory.createAPPContact(user_id, LoginSampleHelper.APP_KEY);
						conversation = conversationService.getConversationCreater().createConversationIfNotExist(
								contact);
					}
					conversation.getMessageLoader().deleteAllMessage();		//	删除某条会话的消息记录
				}
				removeAlertDlg();
			}
		}, R.string.cancel , new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AndroidTool.isAddLine("delete_record_cancel");
				removeAlertDlg();
			}
		}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AndroidTool.isAddTime("chat_detail");
		MobclickAgent.onPageStart("chat_detail"); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("chat_detail");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the chat fragment first, so the SDK's own pickers keep working
		// alongside the location result handled below.
		Log.e(TAG, "onActivityResult: " +requestCode +"..." + resultCode);

		if (mCurrentFrontFragment != null) {
			mCurrentFrontFragment.onActivityResult(requestCode, resultCode, data);
		}
		// Request 33 returns a picked location. Its lat and log extras are parsed as doubles and
		// sent with the address as a geo message to the group or to the direct peer, creating the
		// direct conversation if needed.
		if(requestCode == 33 && resultCode == Activity.RESULT_OK){
			YWIMCore mIMCore = YWAPI.createIMCore(
					IMAutoLoginInfoStoreUtil.getLoginUserId(),
					IMAutoLoginInfoStoreUtil.getAppkey());
			IYWConversationService conversationService = mIMCore
					.getConversationService();
			YWConversation conversation;
			if (targeid != 0) {
				conversation = conversationService
						.getTribeConversation(targeid);
				conversation.getMessageSender().sendMessage(
						YWMessageChannel.createGeoMessage(
								Double.parseDouble(data.getStringExtra("lat")),
								Double.parseDouble(data.getStringExtra("log")),
								data.getStringExtra("address")), 120, null);
			} else {
				conversation = conversationService
						.getConversationByUserId(user_id, LoginSampleHelper.APP_KEY);
				if (conversation == null) {
					IYWContact contact = YWContactFactory
							.createAPPContact(user_id, LoginSampleHelper.APP_KEY);
					conversation = conversationService
							.getConversationCreater()
							.createConversationIfNotExist(
									contact);
				}
				conversation.getMessageSender().sendMessage(
						YWMessageChannel.createGeoMessage(
								Double.parseDouble(data.getStringExtra("lat")),
								Double.parseDouble(data.getStringExtra("log")),
								data.getStringExtra("address"))
						, 120, null);
			}
		}
	}



	@Override
	public void onBackPressed() {
		// The chat fragment gets the first chance to handle back, for example to close its own
		// panels; the activity closes only when no visible ChattingFragment consumes the event.
		if (mCurrentFrontFragment == null || !mCurrentFrontFragment.isVisible()
				|| !(mCurrentFrontFragment instanceof ChattingFragment) || !((ChattingFragment)mCurrentFrontFragment).onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public String taskWorking(String[] contents) {
		String message = null;
		// Registers a new group with the server by posting the group id (contents[1]) and task id
		// (contents[2]) under the current user's conversations.
		if("createConversation.json".equals(contents[0])){
			String uid = (String) SharedData.getInstance().getString("user_id");
			HashMap<String, String> user_func = new HashMap<String, String>();
			user_func.put("group_id", contents[1]);
			user_func.put("task_id", contents[2]);
			message = WebTool.post("https://www.taskhub.example/api/v1/users/"
					+ uid + "/conversations.json", user_func);
		}else if("conversations".equals(contents[0])){
			String uid = (String) SharedData.getInstance().getString("user_id");
			message = WebTool.getResponseString(
					"https://www.taskhub.example/api/v1/users/" + uid + "/conversations/" +contents[1] + ".json?filter=all", null);
		}else if("task".equals(contents[0])){
			message = WebTool.getResponseString("https://www.taskhub.example/api/v1/tasks/"
					+ contents[1] + ".json?lat="+ contents[2] + "&lng=" + contents[3], null);
		}else if("updateTask.json".equals(contents[0])){
			message = WebTool.put("https://www.taskhub.example/api/v1/users/" + owner_id + "/tasks/" + task_id
					+ ".json?id=" + task_id + "&user_id=" + owner_id + "&lat=" + SharedData.getInstance().getString("latitude")
					+ "&lng=" + SharedData.getInstance().getString("longitude") + "&task_action=" + contents[1]
					+ "&action_user_id=" + SharedData.getInstance().getString("user_id"));
		}
		return message;
	}

	@Override
	public void taskComplete(String message, String[] contents) {
		Log.e(TAG, "taskComplete: " + message);
		// The progress dialog is only shown for update requests, so only those remove it, and they
		// do so before the response is checked.
		if("updateTask.json".equals(contents[0])){
			removeProgressDlg();
		}
		// AndroidTool.respeons decides whether the response is usable; a null result ends handling
		// here, so the screen keeps its previous state.
		message = AndroidTool.respeons(this, message);
		if (message != null) {
			if("createConversation.json".equals(contents[0]) || "updateTask.json".equals(contents[0])){
				setChatHead(message);
			}else if("conversations".equals(contents[0])){
				setChatHead(message);
			}else if("task".equals(contents[0])){
				setChatHead(message);
			}
		}
	}
	/**
	 * Parses a response holding a "task" object and refreshes everything derived from it: title,
	 * avatar cache, role, status, action button and task card. It returns early, with status and
	 * role untouched, when the employee or owner object is missing, and a response without "task"
	 * changes nothing except resetting value and node.
	 */
	public void setChatHead(String message){
		value = new TaskValue();
		JSONObject obj;
		try {
			node = new JSONObject(message);
			if(node.has("task")){
			task = node.optJSONObject("task");

			task_type = task.optString("task_type");
			value.setTask_addr(task.optString("addr"));
			value.setTask_price(task.optString("price"));
			// Long task names are cut for the title: an eight-character name shows its first 6
			// characters plus "...".
			if(task.optString("name").length() > 6){
				setTopbarTitle(task.optString("name").substring(0, 6) + "..." ,null);
			} else {
				setTopbarTitle(task.optString("name") ,null);
			}
			
			obj = task.optJSONObject("employee");
			if(obj == null){
				return;
			}
			employee_id = obj.optInt("id") + "";
			String employee_avatar = obj.optString("avatar");
			obj = task.optJSONObject("owner");
			if(obj == null){
				return;
			}
			String owner_avatar = obj.optString("avatar");
			owner_id = obj.optInt("id") + "";

			// Keeps a JSON map in shared storage from group id to the other party's avatar.
			// Whether or not the key already exists, it is set to the employee's avatar when the
			// user is the owner and to the owner's avatar otherwise.
			String chat_avatar = SharedData.getInstance().getString("chat_avatar");
			if(chat_avatar !=null && !chat_avatar.equals("")){
				JSONObject Mobject = new JSONObject(chat_avatar);
				if(!Mobject.has(targeid +"")){
					if(SharedData.getInstance().getString("user_id").equals(owner_id)){
						Mobject.put(targeid +"", employee_avatar);
					}else{
						Mobject.put(targeid +"", owner_avatar);
					}
				}else{
					if(SharedData.getInstance().getString("user_id").equals(owner_id)){
						Mobject.put(targeid +"", employee_avatar);
					}else{
						Mobject.put(targeid +"", owner_avatar);
					}
				}
				SharedData.getInstance().set("chat_avatar", Mobject.toString());
			}else{
				JSONObject Mobject = new JSONObject();
				if(SharedData.getInstance().getString("user_id").equals(owner_id)){
					Mobject.put(targeid +"", employee_avatar);
				}else{
					Mobject.put(targeid +"", owner_avatar);
				}
				SharedData.getInstance().set("chat_avatar", Mobject.toString());
			}
			// At this point obj still holds the owner object, so this stores the owner's nickname.
			value.setOwner_name(obj.optString("nickname"));
			String uid = (String)SharedData.getInstance().getString("user_id");
			// Role rule: in a "buy" task the owner pays, so bOwner is true for the owner; in a
			// "sell" task the non-owner pays.
			if(task_type!=null && task_type.equals("buy")){
				if(uid.equals(owner_id)){
					bOwner = true;
				}else{
					bOwner = false;
				}
			}else if(task_type != null && task_type.equals("sell")){
				if(!uid.equals(owner_id)){
					bOwner = true;
				}else{
					bOwner = false;
				}
			}
			// optInt gives 0 when the id is missing, so task_id becomes "0" rather than failing
			// here.
			task_id = task.optInt("id")+"";
			value.setTask_id(Integer.valueOf(task_id));
			status = task.optString("status");
			// A finished task that carries a coupon opens the red packet dialog each time such a
			// response is parsed.
			if(status.equals("done")){
				if(node.optJSONObject("task").optJSONObject("coupon") != null){
					redPacket(node);
				}
			}
			updateBtn();

			// Checks that the other party's object exists before filling the task card: the
			// employee for the payer, the owner otherwise.
			if(bOwner){
				obj = task.optJSONObject("employee");
			}else{
				obj = task.optJSONObject("owner");
			}
			if(obj!=null){
				TextView tv = (TextView)findViewById(R.id.name);
				if(task!=null){
					final String nameString = task.optString("name");
					value.setTask_name(nameString);
					// The card name allows more than the title: a twelve-character name shows its
					// first 8 characters plus "...", while up to 10 characters are shown whole.
					if(nameString.length() > 10){
						String name = nameString.substring(0, 8) +"...";
						tv.setText(name);
					}else{
						tv.setText(task.optString("name"));
					}
					tv = (TextView)findViewById(R.id.view_sex_text);
					// The target "whoever" keeps the default background; any value other than
					// "male" gets the girl icon.
					if(task.optString("target").equals("whoever")){
					}
					else if(task.optString("target").equals("male")){
						tv.setBackgroundResource(R.mipmap.msgboy);
					}
					else{
						tv.setBackgroundResource(R.mipmap.msggirl);
					}
					TextView tv1 = (TextView)findViewById(R.id.taskprice);

					tv1.setText(task.optString("price") +"元");
					value.setTask_price(task.optString("price"));
					tv = (TextView)findViewById(R.id.taskpos);

					// Distance is in metres and a negative value means no location. For example,
					// 640 gives "640米", while 2345 gives round(23.45)=23, then 23/10 = 2.3
					// kilometres.
					double d = task.optDouble("distance");
					if(d< 0){
						tv.setText("无法定位");
					}else if(Math.round(d) < 1000){
						tv.setText("距离"+ Math.round(d) + "米");
					}else{
						double d2 = (double)Math.round(d/100)/10;

						tv.setText("距离"+d2 +"公里");
					}

					tv = (TextView)findViewById(R.id.tasktime);
					long t;
					String str = task.optString("begin_at");
					String create_at = task.optString("created_at");
					value.setTask_time(str);
					// begin_at and created_at are epoch seconds held as strings. A non-numeric
					// begin_at falls back to the creation time; a non-numeric created_at throws
					// NumberFormatException, which the JSONException handler below does not catch.
					try {
						t = Long.valueOf(str) * 1000;
					} catch (NumberFormatException e) {
						t = 0;
					}
					// Time left until the start, in milliseconds. For example, 11,100,000 ms gives
					// s=11100, h=3 and m=5, shown as "3 h 5 m". 90,000,000 ms gives h=25, which is
					// over 24, so it is shown as 25/24 = 1 day. Exactly 24 hours still shows
					// hours.
					long t0 = t -System.currentTimeMillis();
					if(t0 > 0){//时间还没到
						int s = (int)(t0 / 1000);
						int h = s / 3600;
						s = s - h*3600;
						int m = s / 60;
						int i = s - m * 60;

						if(h > 24)
							tv.setText("剩余时间 " + h/24 +" 天");
						else
							tv.setText("剩余时间 " + h + " h " + m + " m");

					}else{
						// A start time that has passed, or a begin_at that could not be parsed
						// (t=0), shows the creation time as a date instead of a countdown.
						Date date = new Date(Long.valueOf(create_at)*1000);
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
						tv.setText(df.format(date));
					}
					View v = findViewById(R.id.taskdetail_v);
					v.setVisibility(View.VISIBLE);

					Button task_btn = (Button)findViewById(R.id.task_btn);
					// getJSONArray throws when image_urls is missing; the catch below then skips
					// the rest, leaving the task card listener unset. Only the first image is
					// used.
					JSONArray image_urls = task.getJSONArray("image_urls");
					if(image_urls.length() > 0){
						imgUrl = "https://cdn.taskhub.example/%40" + image_urls.getString(0);
					}
					task_btn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sends the task card to userId, which is only set in the task-chat
							// branch of onCreate.
							ChattingOperationCustomSample.sendP2PCustomMessage(userId,task_id,nameString
									,task.optString("price"),imgUrl);
						}
					});
				}
			}
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps status and role to the action button's label and enabled state. The payer acts on
	 * paying and paid, the other side acts on refunds, and after done each side may review once.
	 * Statuses not listed here leave the button as it was.
	 */
	private void updateBtn(){
		if(status.equals("paying")){
			if(bOwner){
				mBtn.setText("付款");
				mBtn.setEnabled(true);
			}else{
				mBtn.setText("待付款");
				mBtn.setEnabled(false);
			}
		}else if(status.equals("paid")){
			if(bOwner){
				mBtn.setText("确认完成");
				mBtn.setEnabled(true);
			}else{
				mBtn.setText("已付款");
				mBtn.setEnabled(false);
			}
		}else if(status.equals("done")){
			String uid = (String)SharedData.getInstance().getString("user_id");
			if(uid.equals(owner_id)){	//用户是雇主
				boolean owner_remarked = task.optBoolean("owner_remarked");
				if(owner_remarked){
					mBtn.setText("已完成");
					mBtn.setBackgroundColor(Color.GRAY);
					mBtn.setEnabled(false);
				}else{
					mBtn.setText("去点评");
					mBtn.setBackgroundResource(R.drawable.shape2);
					mBtn.setEnabled(true);
				}
			}else{
				boolean employee_remarked = task.optBoolean("employee_remarked");
				if(employee_remarked){
					mBtn.setText("已完成");
					mBtn.setBackgroundColor(Color.GRAY);
					mBtn.setEnabled(false);
				}else{
					mBtn.setText("去点评");
					mBtn.setBackgroundResource(R.drawable.shape2);
					mBtn.setEnabled(true);
				}
			}

		}else if(status.equals("refunding") || status.equals("refund_confirming")){	//任务退款的时候显示的状态
			if(bOwner){
				mBtn.setText("退款中");
				mBtn.setEnabled(false);
			}else{
				mBtn.setText("同意退款");
				mBtn.setEnabled(true);
			}
		}else if(status.equals("refunded")){
			if(bOwner){
				mBtn.setText("已退款");
				mBtn.setEnabled(false);
			}else{
				mBtn.setText("已退款");
				mBtn.setEnabled(false);
			}
		}else if(status.equals("canceled")){
			mBtn.setText("已取消");
			mBtn.setBackgroundColor(Color.GRAY);
			mBtn.setEnabled(false);
		}
	}
	
	/**
	 * Shows the closed-chat bar for the finished statuses done, canceled and refunded; its empty
	 * click listener consumes taps on the bar. Both canceled and refunded show the cancelled text.
	 */
	private void updateStatus(){
		View v2 = findViewById(R.id.status_bar);
		if(status.equals("done") || status.equals("canceled") || status.equals("refunded")){
				v2.setVisibility(View.VISIBLE);
				v2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			TextView tv = (TextView)v2.findViewById(R.id.status_tv);
			if(status.equals("done")){
				tv.setText("任务已完成，聊天关闭");
			}else {
				tv.setText("任务已取消，聊天关闭");
			}
			
		}else{
			v2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the coupon dialog with a transparent background. Tapping the image opens the red
	 * packet screen with the coupon price under the extra key "menoy" and closes the dialog.
	 */
	private void redPacket(final JSONObject node){
		dialog = new AlertDialog.Builder(this).create();
		dialog.setInverseBackgroundForced(true);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.red_packet);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
		red_packet_img = (ImageView) dialog.findViewById(R.id.red_packet_img);
		red_packet_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(ChatActivity.this,
						RedpacketActivity.class);
				String price = node.optJSONObject("task").optJSONObject("coupon").optString("price");
				intent.putExtra("menoy", price);
				startActivity(intent);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Creates a chatting group named after the task whose members are the logged-in user and
	 * person_name. On success it registers the group with the server and switches the screen to
	 * that group through the handler.
	 */
	public void createTribe(final String taskid,String taskname,String person_name){
		YWIMKit mIMKit = (YWIMKit) LoginSampleHelper.getInstance().getIMKit();
		IYWTribeService mTribeService = mIMKit.getTribeService();
		List<String> users = new ArrayList<String>();
		users.add(mIMKit.getIMCore().getLoginUserId());
		Log.e(TAG, "createTribe: " +mIMKit.getIMCore().getLoginUserId() +person_name + "..." + taskid );
		users.add(person_name);
		YWTribeCreationParam param = new YWTribeCreationParam();
		param.setTribeType(YWTribeType.CHATTING_GROUP);
		param.setTribeName(taskname);
		param.setNotice("");
		param.setUsers(users);
		mTribeService.createTribe(new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				if (result != null && result.length > 0) {
					final YWTribe tribe = (YWTribe) result[0];
					Log.e(TAG, "onSuccess: "+"创建群组成功！" + tribe.getTribeId()+taskid);
				    String str = tribe.getTribeId()+"";
					// A group id of "0" is treated as a failed creation, and the whole creation is
					// retried with the same arguments; there is no retry limit.
					if(str.equals("0") || !(str.length() > 0)){
						createTribe(taskid,taskname, person_name);
					}else{
						getContent("createConversation.json",""+tribe.getTribeId(),taskid);

					// The fragment switch is posted to the handler because createFragment must run
					// on the thread that owns the handler, not inside the SDK callback. targeid is
					// set here so that later deletes and location messages go to the new group.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					targeid = tribe.getTribeId();
					bundle.putLong("targeid", tribe.getTribeId());
					msg.setData(bundle);
					msg.what = 1;
					handler.sendMessage(msg);
					}
				}
			}
			@Override
			public void onError(int code, String info) {
				Log.e(TAG, "onSuccess: "+"创建讨论组失败，code = " + code + ", info = " + info);
				showToast("创建聊天失败，请点击聊聊重试");
				// The activity is finished before message 2 is posted; the handler has no case for
				// 2, so it falls to default and does nothing.
				finish();

				Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
			}
			@Override
			public void onProgress(int i) {
			}
		}, param);
	}

	@Override
	public void setAsyncListener(TaskListener taskListener) {
		_taskManager = new TaskManager(taskListener);
	}

	@Override
	public void getContent(String... args) {
		// Requests made before setAsyncListener has run are dropped without notice.
		if (_taskManager != null) {
			_taskManager.getContent(args);
		}
	}

	/**
	 * Created during activity construction with the no-argument constructor, so it is bound to
	 * that thread's looper. Message 1 carries the new group id in its bundle and attaches the
	 * group chat fragment; other codes are ignored.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					Bundle mbuild = msg.getData();
					long targeid = mbuild.getLong("targeid");
					createFragment(targeid);
				}
				break;
				default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
