/*
 * Runs a chat screen bound to one task: it loads the task from the server, shows its summary and a
 * status-driven action button, and hosts a group or single JMessage conversation beside it.
 * onCreate reads the intent extras and resolves group_id, creating a group through fetchGroupId
 * when none is given. onResume then calls setupConversation and requests "taskDetail.json". Every
 * server call is a getContent key plus arguments that taskWorking and taskComplete receive as
 * params and switch on. taskComplete hands task JSON to updateTask, which sets the shared fields
 * task, status, bOwner, owner_id and employee_id that btnClick, updateBtn, updateStatus and
 * taskWorking all read.
 */
package io.jchat.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.content.ImageContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ConversationRefreshEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.GroupInfo;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.elberex.assist.BaseActivity;
import com.elberex.assist.R;
import com.elberex.assist.WebViewActivity;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.Properties;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;

import io.jchat.android.adapter.MsgListAdapter;
import io.jchat.android.controller.ChatController;
import io.jchat.android.controller.RecordVoiceBtnController;
import io.jchat.android.tools.BitmapLoader;
import io.jchat.android.tools.HandleResponseCode;
import io.jchat.android.view.ChatView;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements  TaskListener{
	private static final int SDK_PAY_FLAG = 1;
	private String tradeNo;
    private ChatView mChatView;
    private Activity activity;
    private ImageView red_packet_img;
    private AlertDialog dialog;
    /**
     * Last server response parsed by updateTask or by the "updateTask.json" branch of
     * taskComplete. redPacket's click handler reads "coupon" from it later, so it must still hold
     * the response that opened the packet.
     */
    private JSONObject node;
    private String red_id;
    /**
     * task_id, owner_id and employee_id are decimal strings built by updateTask with optInt, so a
     * missing id becomes "0". They go into request URLs and form fields in taskWorking.
     */
    String task_id;
    String owner_id;
    String employee_id;
    /**
     * The "task" object of the last response that had one. It stays null in single chat, where
     * onResume builds its own local object instead.
     */
    JSONObject task;
    private Button main_btn;
    private String task_type;
	private ChatController mChatController;
    private final static String TAG = "ChatActivity";
    private boolean mIsGroup;

    private String mEmployeeName;
    private String mOwnerName;
    private String mTaskID;
    private String mUserName;
    String group_id;
    private String status;
    private String conversation_id;
    private Conversation mConv;
    private String mTargetID;
    /**
     * True until the first group onResume loads the task with a progress dialog. Later resumes
     * call updateCacheRefresh instead.
     */
    boolean bInit=true;
    /**
     * Marks the paying side, not simply the task owner. For "buy" tasks it is the owner and for
     * "sell" tasks the other user. updateTask sets it, and any other task_type keeps the previous
     * value, which starts as true.
     */
    boolean bOwner=true;
    private String mConversationId;
    private GroupNameChangedReceiver mReceiver;
	private Button mBtn;
	/**
	 * Tracks whether detail_v is currently visible. The top bar toggle flips it together with the
	 * arrow drawable.
	 */
	private Boolean flag=true;
	
	/**
	 * Acts on the task action button by current status and role. It needs status and task set by
	 * updateTask; taskdetail_v, which holds mBtn, stays invisible until then. Statuses not listed
	 * here, and the wrong role for a status, do nothing.
	 */
	private void btnClick(){
		// The paying side opens ConfirmOrderActivity with request code 0. On RESULT_OK its
		// "orderResult" extra is fed to updateTask in onActivityResult.
		if(status.equals("paying")){
			if(bOwner){
				Intent intent = new Intent(ChatActivity.this, ConfirmOrderActivity.class);
				intent.putExtra("task_Id", task_id);
				startActivityForResult(intent, 0);
			}
		}
		else if(status.equals("paid")){
			if(bOwner){
				showAlertDlg("确认完成后，将付款给接单人，确认任务完成了吗？", R.string.finish, new OnClickListener(){

					@Override
					public void onClick(View view) {
						// The button is disabled and relabelled at once so it cannot be pressed
						// again while "confirm_done" is in flight. The response later redraws it
						// through updateTask and updateBtn.
						mBtn.setEnabled(false);
						mBtn.setText("已付款");
						
		                showProgressDlg();
						getContent("updateTask.json","confirm_done");
						removeAlertDlg();
					}
					
				}, R.string.nofinish, new OnClickListener(){

					@Override
					public void onClick(View v) {
						removeAlertDlg();
					}
					
				}, true);
			}
		}
		else if(status.equals("done")){
			if(bOwner){
				// After completion each side may comment once, gated by owner_remarked or
				// employee_remarked. The button is disabled so the page is not reopened, and only
				// a later updateBtn with the flag still false enables it again.
				boolean owner_remarked=task.optBoolean("owner_remarked");
				if(!owner_remarked){
	      			  mBtn.setEnabled(false);
		  		      String url=
		  		      "comment.html?task_id="+task_id+
		  		      "&owner_id="+owner_id+
		  		      "&employee_id="+employee_id+
		  		      "&user_id="+SharedData.getInstance().getString("user_id");
		  		      Intent intent = new Intent(ChatActivity.this, WebViewActivity.class);
		  		      intent.putExtra("title", "评价");
		  		      intent.putExtra("url", "file:///android_asset/www/"+url);
		  		      startActivity(intent);			
				}				
			}
			else{
				boolean employee_remarked=task.optBoolean("employee_remarked");
				if(!employee_remarked){
	      			  mBtn.setEnabled(false);
		  		      String url=
		  		      "comment.html?task_id="+task_id+
		  		      "&owner_id="+owner_id+
		  		      "&employee_id="+employee_id+
		  		      "&user_id="+SharedData.getInstance().getString("user_id");;
		  		      Intent intent = new Intent(ChatActivity.this, WebViewActivity.class);
		  		      intent.putExtra("title", "评价");
		  		      intent.putExtra("url", "file:///android_asset/www/"+url);
		  		      startActivity(intent);			
				}
			}
		}
		else if(status.equals("refunding")){
			// Only the non-paying side can confirm a refund. Both refund statuses send the same
			// "confirm_refund" action.
			if(!bOwner){
      			  mBtn.setEnabled(false);
				  showProgressDlg();
				  getContent("updateTask.json","confirm_refund");				
			}
		}
		else if(status.equals("refund_confirming")){
			if(!bOwner){
      			  mBtn.setEnabled(false);
				  showProgressDlg();
				  getContent("updateTask.json","confirm_refund");				
			}
		}
		
	}
    /**
     * Returns group_id when it is already set and not the "0" sentinel, otherwise the intent's
     * "groupID" string extra. Failing both, it starts an asynchronous createGroup and returns
     * group_id as it was before the callback runs. The caller in onCreate ignores the return value
     * and relies on the callback chain instead.
     */
    private String fetchGroupId(final String employee,final String owner,final String taskid){
    	if(group_id!=null&&!group_id.equals("0")){
    		return group_id;
    	}
    	if(this.getIntent().getStringExtra("groupID")!=null){
    		group_id=this.getIntent().getStringExtra("groupID");
    	}
    	else{
            JMessageClient.createGroup( "a_"+mUserName, "a_"+mUserName, new CreateGroupCallback(){
				@Override
				public void gotResult(int status,String msg, long groupid) {
					// This assignment runs before the status check, so a failed call also
					// overwrites group_id with the id the callback reports.
					group_id=groupid+"";
	    			Log.e("status",status+"");
					if(status!=0){
						HandleResponseCode.onHandle(ChatActivity.this, status, false);
						// This code shows user_message_dialog_message and closes the screen on OK.
						// The two codes below re-login, and chatLogin calls fetchGroupId again
						// only while group_id is "0".
						if(status==808003){
							removeProgressDlg();
		                	showAlertDlg(getResources().getString(R.string.user_message_dialog_message), R.string.ok, new android.content.DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface arg0,int arg1) {
									finish();
								}
		                	}, 0, null, true);
						}
						else if(status==800013 || status==800012){
							//没有登录
							chatLogin();
						}
					}
					else{
			        	// The id is stored as a long extra so setupConversation's
			        	// getLongExtra("groupID") finds it on later calls.
			        	ChatActivity.this.getIntent().putExtra("groupID", groupid);
						List<String> list=new	ArrayList<String>();
						// Only the other party is added: the owner when the logged-in chat name
						// equals the employee name, otherwise the employee.
						if(mUserName.equals(employee)){
							list.add(owner);
						}
						else{
							list.add(employee);
						}
			    		JMessageClient.addGroupMembers(groupid, list, new BasicCallback(){

							@Override
							public void gotResult(int arg0, String arg1) {
			    				// The add-members result code is not checked. setupConversation
			    				// and the server-side "createConversation.json" (group id plus
			    				// task id) run in either case.
			    				setupConversation();
			    		        getContent("createConversation.json",group_id,mTaskID);							
							}
			    			
			    		});
					}
				}
            });
    	}
    	return group_id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_chat);
        setAsyncListener(this);
        showTopbarLeftbtn(true);
        
        setTopbarTitle(R.string.actionbar_msg,null);
        // Back releases the chat controller and returns result code 13 to the caller.
        setTopbarLeftbtn(R.drawable.topbar_back_select, 0, new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mChatController.release();
                setResult(13);
                ChatActivity.this.finish();
			}});
        
        // The view returned by getTopbarDelete works here as the show/hide switch for the task
        // detail panel, not as a delete action.
        final Button delete_btnButton = (Button)getTopbarDelete();
        Drawable drawable= getResources().getDrawable(R.drawable.topbar_msg_select_up);
        delete_btnButton.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        delete_btnButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				View v1=findViewById(R.id.detail_v);
				AndroidTool.isAddLine("task_info");
				if(flag==true){
					v1.setVisibility(View.GONE);
					flag=false;
					 delete_btnButton.setCompoundDrawablesWithIntrinsicBounds(null, null, 
							 getResources().getDrawable(R.drawable.topbar_msg_select), null);
				}
				else{
					v1.setVisibility(View.VISIBLE);
					flag=true;
					 delete_btnButton.setCompoundDrawablesWithIntrinsicBounds(null, null, 
							 getResources().getDrawable(R.drawable.topbar_msg_select_up), null);
				}			
			}
		});
        showTopbarRightbtn(true);
        setTopbarRightbtn(R.drawable.topbar_delete_select,0,new OnClickListener(){
			@Override
			public void onClick(View arg0) {
			    AndroidTool.isAddLine("delete_record");
			    confirmDelete();				
			}}); 
        
        
		// taskdetail_v holds mBtn and the task summary. It stays INVISIBLE until updateTask has
		// filled it.
		View v=findViewById(R.id.taskdetail_v);
		v.setVisibility(View.INVISIBLE);
        mBtn=(Button)v.findViewById(R.id.btn);

        initReceiver();

        mChatView = (ChatView) findViewById(R.id.chat_view);
        mChatView.initModule(v);
        
        v=findViewById(R.id.detail_v);
        // Opens the local task detail page for the loaded task's id and owner id. It needs task to
        // be set, so it only works after updateTask has run.
        v.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				AndroidTool.isAddLine("task_detail");
				String url="file:///android_asset/www/taskDetail.html?";
				String id=task.optString("id");
				url+="id=";
				url+=id;
				id=task.optJSONObject("owner").optString("id");
				url+="&owner_id=";
				url+=id;
				
				Log.e(TAG, url);
				Intent intent = new Intent(ChatActivity.this, WebViewActivity.class);
				intent.putExtra("title", "任务详情");
				intent.putExtra("action", "taskdetail");
				intent.putExtra("url", url);
				intent.putExtra("task_id", task.optString("id"));	
				intent.putExtra("from", "push");				
	  		    startActivity(intent);      
			}
        });
        
        v=findViewById(R.id.chat_v);
        v.setVisibility(View.INVISIBLE);
        mBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
               btnClick();   			
			}
        });

        mTaskID=this.getIntent().getStringExtra("task_id");
        mEmployeeName=this.getIntent().getStringExtra("employee_name");
        mOwnerName=this.getIntent().getStringExtra("owner_name");
        // mUserName is the logged-in chat account name. fetchGroupId compares it with the employee
        // name and builds the new group's name from it.
        mUserName=SharedData.getInstance().getString("chat_name");
        
        mTargetID=this.getIntent().getStringExtra("targetID");
        mIsGroup = this.getIntent().getBooleanExtra("isGroup", true);
        if(mIsGroup){
        	// A missing long extra gives 0, so "0" means no group id. The code then tries the
        	// targetID extra and, failing that, creates a group.
        	group_id=this.getIntent().getLongExtra("groupID", 0l)+"";
        	if(group_id.equals("0")){
        		group_id=mTargetID;
        		if(group_id==null){
	                showProgressDlg();			
        			this.fetchGroupId(mEmployeeName, mOwnerName,mTaskID);
        		}
        	}
        }
    }
    /**
     * Opens the profile page of the other user: the employee when the stored user_id equals
     * owner_id, otherwise the owner. It does nothing until updateTask has set both ids.
     */
    private void headClick(){
        if(owner_id!=null&&employee_id!=null){
            String url="userInfo.html?view_id=";
            String uid=SharedData.getInstance().getString("user_id");
            if(uid.equals(owner_id)){
            	url+=employee_id;
            }
            else{
            	url+=owner_id;
            }
  		    Intent intent = new Intent(ChatActivity.this, WebViewActivity.class);
  		    intent.putExtra("title", "个人评价");
  		    intent.putExtra("url", "file:///android_asset/www/"+url);
  		    startActivity(intent);
        }    	
    }
    /**
     * On OK it clears local messages through the controller first, then asks the server to delete
     * the conversation for group_id. The key "msg_delete.json?" must keep its trailing "?" to
     * match the branch in taskWorking.
     */
    private void confirmDelete(){
    	this.showAlertDlg("确定要删除全部消息吗？", R.string.ok, new OnClickListener(){
			@Override
			public void onClick(View view) {
			    AndroidTool.isAddLine("delete_record_done");
				mChatController.deleteAllMsg();
			    getContent("msg_delete.json?",group_id);
			    removeAlertDlg();
			}}, R.string.cancel, new OnClickListener(){
			@Override
			public void onClick(View view) {
			    AndroidTool.isAddLine("delete_record_cancel");
			    removeAlertDlg();		
			}}, true);
    }
    
    /**
     * Registered here and unregistered in onDestroy. The two calls must stay paired or the
     * receiver leaks or unregister throws.
     */
    private void initReceiver() {
        mReceiver = new GroupNameChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Properties.UPDATE_GROUP_NAME_ACTION);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void handleMsg(Message msg){
        switch (msg.what){
            case 10:{
                // Message 10 is posted after every MessageEvent so the list redraws with the new
                // message.
                mChatController.getAdapter().refresh();
            }
            break;
            // 3000 comes from onEvent(ConversationRefreshEvent) with an empty Bundle, or from
            // refreshGroupNum with a name and count. 3001 comes from refreshGroupNum when the
            // group has no name.
            case 3000:
                if(mChatController.getConversation() != null){
                    int membersCount = msg.getData().getInt("membersCount");
                }
            break;
            case 3001:
                int membersCount = msg.getData().getInt("membersCount");
            break;
        }
    }

    /**
     * Handle refresh image
     * @param data Refresh image needed params
     * @param isGroup Is group chat or not
     */
    private void handleImgRefresh(Intent data, boolean isGroup){
        // Overwrites mTargetID with the extra, even when it is null. A non-null targetID takes
        // priority over groupID. An id that does not match the controller's conversation leaves
        // the list untouched.
        mTargetID = data.getStringExtra("targetID");
        long groupID = data.getLongExtra("groupID", 0);

        Log.i(TAG, "Refresh Image groupID: " + groupID);
        if(mTargetID != null){// IM single chat module didn't set value into groupId
            if(mTargetID.equals(mChatController.getTargetID())){
                if(isGroup){
                    // A fresh adapter is built for the matching conversation, then setSendImg
                    // receives the new image message ids from "msgIDs".
                    mChatController.setAdapter(new MsgListAdapter(this, groupID, mChatController.getGroupInfo()));
                }else{
                    mChatController.setAdapter(new MsgListAdapter(this, mTargetID));
                }
                mChatView.setChatListAdapter(mChatController.getAdapter());
                mChatController.getAdapter().setSendImg(data.getIntArrayExtra("msgIDs"));
            }
        }else if(groupID != 0){
            if(groupID == mChatController.getGroupID()){
                mChatController.setAdapter(new MsgListAdapter(this, groupID, mChatController.getGroupInfo()));
                mChatView.setChatListAdapter(mChatController.getAdapter());
                mChatController.getAdapter().setSendImg(data.getIntArrayExtra("msgIDs"));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Only key-up is handled, so each press acts once. After this the event still reaches
        // super, which performs the normal back navigation.
        if(event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ESCAPE:
                    Log.i(TAG, "KeyCode: escape");
                    break;
            case KeyEvent.KEYCODE_BACK:
                    Log.i(TAG, "BACK pressed");
                    // Back first cancels a voice recording in progress. It then closes an open
                    // more-menu, and only when no menu is open does it clear the conversation's
                    // unread count. These flags are static and shared with the controllers.
                    if (RecordVoiceBtnController.mIsPressed) {
                        mChatView.dismissRecordDialog();
                        mChatView.releaseRecorder();
                        RecordVoiceBtnController.mIsPressed = false;
                    }
                    if (mChatController != null) {
                        if (ChatController.mIsShowMoreMenu) {
                            mChatView.resetMoreMenuHeight();
                            mChatView.dismissMoreMenu();
                            mChatController.dismissSoftInput();
                            ChatController.mIsShowMoreMenu = false;
                        } else {
                            if (mChatController.isGroup()) {
                                long groupID = mChatController.getGroupID();
                                Log.i(TAG, "groupID " + groupID);
                                Conversation conv = JMessageClient.getGroupConversation(groupID);
                                conv.resetUnreadCount();
                            } else {
                                mTargetID = mChatController.getTargetID();
                                Conversation conv = JMessageClient.getSingleConversation(mTargetID);
                                conv.resetUnreadCount();
                            }
                        }
                    }
            // The BACK case has no break and falls through here, which only breaks.
            default:
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Pairs with registerReceiver in initReceiver.
        unregisterReceiver(mReceiver);
        if(mChatController != null){
            mChatController.releaseMediaPlayer();
            mChatView.releaseRecorder();
        }
    }
    @Override
    protected void onPause(){
        // Each time the screen leaves the foreground, the server is asked to clear unread counts
        // for group_id. exitConversaion tells the SDK that no conversation is open.
        this.getContent("clean_unread.json",group_id);
        RecordVoiceBtnController.mIsPressed = false;
        JMessageClient.exitConversaion();
        Log.i(TAG, "[Life cycle] - onPause");
        super.onPause();
    }
    @Override
    protected void onStop(){
        // The controller exists only after setupConversation has run, so a screen stopped before
        // that skips this cleanup.
        if(mChatController != null){
            mChatController.getAdapter().stopMediaPlayer();
            if (ChatController.mIsShowMoreMenu) {
                mChatView.dismissMoreMenu();
                mChatController.dismissSoftInput();
                ChatController.mIsShowMoreMenu = false;
            }
            if (mChatController.getConversation() != null) {
                mChatController.getConversation().resetUnreadCount();
            }

            Log.i(TAG, "[Life cycle] - onStop");
        }
        super.onStop();
    }
    /**
     * Opens or creates the JMessage conversation for this screen and creates the ChatController
     * once. onResume calls it on every resume, and the addGroupMembers callback calls it too.
     */
    public void setupConversation(){
        boolean isGroup = this.getIntent().getBooleanExtra("isGroup", true);
        if(isGroup){
            try{
            	long groupID=this.getIntent().getLongExtra("groupID", 0);
            	if(group_id!=null){
            		// A numeric group_id overrides the long extra. A non-numeric value is caught
            		// below and leaves mConv as it was.
            		groupID=Long.parseLong(group_id);
            	}
                mConv = JMessageClient.getGroupConversation(groupID);
                if(mConv == null){
                    JMessageClient.enterGroupConversation(groupID);
                }
            }catch(NumberFormatException nfe){
                nfe.printStackTrace();
            }
        }else{
        	String targetID=getIntent().getStringExtra("targetID");
            JMessageClient.enterSingleConversaion(targetID);
            mConv = JMessageClient.getSingleConversation(targetID);
            if (mConv == null) {
                // The single-chat conversation is created only when the SDK has none for this
                // target.
                Conversation.createConversation(ConversationType.single, mTargetID);
            }
        }
        // "sendPicture" is consumed once and reset, so later resumes do not refresh the image list
        // again.
        boolean sendPicture = this.getIntent().getBooleanExtra("sendPicture", false);
        if(sendPicture){
            handleImgRefresh(this.getIntent(), isGroup);
            this.getIntent().putExtra("sendPicture", false);
        }
        // Later calls reuse the existing controller and only re-init its media player.
        if(mChatController == null){
            mChatController = new ChatController(mChatView, this);
            mChatView.setListeners(mChatController); // set listeners
            mChatView.setOnTouchListener(mChatController);
            mChatView.setOnScrollListener(mChatController);
        }
        
        mChatController.getAdapter().initMediaPlayer(); //init mediaPlayer
    }
    @Override
    protected void onResume(){
        if (!(RecordVoiceBtnController.mIsPressed)) {
            mChatView.dismissRecordDialog();
        }
        Log.i(TAG, "[Life cycle] - onResume");
        super.onResume();
        AndroidTool.isAddTime("chat_detail");
        boolean isGroup = this.getIntent().getBooleanExtra("isGroup", true);
        if(!isGroup){
            View v2=this.findViewById(R.id.send_msg_layout);
            v2.setVisibility(View.VISIBLE);
            setupConversation();
            v2=findViewById(R.id.chat_v);
    		if(!v2.isShown ()){
    			v2.setVisibility(View.VISIBLE);
    			mChatView.setToBottom();
    		}
    		findViewById(R.id.detail_v).setVisibility(View.GONE);
    		((Button)this.getTopbarDelete()).setVisibility(View.GONE);
    		String useravatar=SharedData.getInstance().getString("avatar");
    		String owneravatar=this.getIntent().getStringExtra("avatar");
    		// Without an "avatar" extra, the other user's avatar is fetched by mTargetID and
    		// taskComplete builds the same structure from the reply.
    		if(owneravatar==null){
    		    getContent("users/avatar.json",mTargetID);
    		}
    		else{
    			// This local object shadows the task field. It puts the user's own avatar under
    			// "owner" and the other user's under "employee", and setTask receives true as the
    			// role flag.
    			JSONObject task=new JSONObject();
    			JSONObject jsonObject=new JSONObject();
    			JSONObject jsonObject2=new JSONObject();
    			try {
					jsonObject.put("avatar", useravatar);
	    			task.put("owner", jsonObject);
					jsonObject2.put("avatar", owneravatar);
	    			task.put("employee", jsonObject2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			Log.e("task",task.toString());
        		mChatController.setTask(task,true); 
                mChatView.setLoadOK();  
    		}
            
            
            return;
        }
        // A null or "0" group_id means the group is still being created. The addGroupMembers
        // callback then sets up the conversation and requests "createConversation.json".
        if((!(group_id==null))&&!group_id.equals("0")){
        	
            setupConversation();
            if(bInit){
            	bInit=false;
                showProgressDlg();
                this.getContent("taskDetail.json",group_id);
            }
            else{
            	this.updateCacheRefresh("taskDetail.json",group_id);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 and -1 are Activity.RESULT_CANCELED and RESULT_OK. On OK for any request but the
        // photo (4), the order result from ConfirmOrderActivity is applied as a task update.
        if(resultCode==0) {
        	
        }
        else if(resultCode==-1 && requestCode!=4) {
        	String taskinfo=data.getStringExtra("orderResult");
        	 if(taskinfo!=null){
                updateTask(taskinfo);
        	 }
        }
        else if (requestCode == 4) {
            // Request 4 returns a photo at the controller's photo path. It is loaded with 720 and
            // 1280 as size bounds, saved as a local file, and wrapped in an image message, whose
            // id is passed to handleImgRefresh.
            Conversation conv = mChatController.getConversation();
            try{
                Bitmap bitmap = BitmapLoader.getBitmapFromFile(mChatController.getPhotoPath(), 720, 1280);
                String thumbnailPath = BitmapLoader.saveBitmapToLocal(bitmap);
                File file = new File(thumbnailPath);
                ImageContent content = new ImageContent(file);
                cn.jpush.im.android.api.model.Message msg = conv.createSendMessage(content);
                boolean isGroup = this.getIntent().getBooleanExtra("isGroup", false);
                Intent intent = new Intent();
                intent.putExtra("msgIDs", new int[]{msg.getId()});
                if (conv.getType() == ConversationType.group) {
                    // For group conversations only groupID is set, so handleImgRefresh takes its
                    // groupID branch whatever isGroup says.
                    intent.putExtra("groupID", Long.parseLong(conv.getTargetId()));
                }else{
                    intent.putExtra("targetID", msg.getTargetID());
                }
                handleImgRefresh(intent, isGroup);
            }catch(FileNotFoundException e){
                Log.i(TAG, "create file failed!");
            } catch (NullPointerException e) {
                Log.i(TAG, "onActivityResult unexpected result");
            }
        }
    }

    /**
     * start to PickPictureTotalActivity
     * @param intent
     */
    public void StartPickPictureTotalActivity(Intent intent){
        // Requires mounted external storage. Otherwise it shows a toast and does not start the
        // picker.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, this.getString(R.string.sdcard_not_exist_toast), Toast.LENGTH_SHORT)
                    .show();
        } else {
            intent.setClass(this, PickPictureTotalActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * EventBus receive method, update member count
     * @param conversationRefreshEvent Event
     */
    public void onEvent(ConversationRefreshEvent conversationRefreshEvent) {
        // The message carries no data, so handleMsg reads membersCount as 0 from its empty Bundle.
        mHandler.sendEmptyMessage(3000);
    }

    /**
     * EventBus receive method
     * Handle receiving new Message
     * @param event Event
     */
    @Override
    public void onEvent(MessageEvent event) {
        super.onEvent(event);
        cn.jpush.im.android.api.model.Message msg = event.getMessage();
        Log.e(TAG, event.getMessage().toString());
        // For event notifications the target id is parsed as a group id. Both branches call
        // refreshGroupNum only when the event belongs to this screen's group. Every message,
        // whatever its type, ends with the refresh message 10.
        if (msg.getContentType() == ContentType.eventNotification) {
            long groupID = Long.parseLong(event.getMessage().getTargetID());
            UserInfo myInfo = JMessageClient.getMyInfo();
            EventNotificationContent.EventNotificationType type =
                    ((EventNotificationContent) msg.getContent()).getEventNotificationType();
            if (type.equals(EventNotificationContent.EventNotificationType.group_member_removed)) {
                List<String> userNames = ((EventNotificationContent) msg.getContent())
                        .getUserNames();
                if (groupID == mChatController.getGroupID()) {
                	refreshGroupNum();
                    if (userNames.contains(myInfo.getNickname())
                            || userNames.contains(myInfo.getUserName())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                }
            } else {
                List<String> userNames = ((EventNotificationContent) msg.getContent())
                        .getUserNames();
                if (groupID == mChatController.getGroupID()) {
                	refreshGroupNum();
                    if (userNames.contains(myInfo.getNickname())
                            || userNames.contains(myInfo.getUserName())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                }
            }
        }
        mHandler.sendEmptyMessage(10);
    }

    private void refreshGroupNum(){
        // Non-zero status results are ignored. On success, a group with a name also updates the
        // controller's group info and posts 3000 with name and member count; an unnamed group
        // posts 3001 with the count only.
        JMessageClient.getGroupInfo(mChatController.getGroupID(), new GetGroupInfoCallback() {
            @Override
            public void gotResult(int status, String desc, GroupInfo groupInfo) {
                if (status == 0) {
                	if(!TextUtils.isEmpty(groupInfo.getGroupName())){
                        mChatController.refreshGroupInfo(groupInfo);
                        Message m = mHandler.obtainMessage();
                        m.what = 3000;
                        Bundle b = new Bundle();
                        b.putString("groupName", groupInfo.getGroupName());
                        b.putInt("membersCount", groupInfo.getGroupMembers().size());
                        m.setData(b);
                        m.sendToTarget();
                	}else{
                        Message m = mHandler.obtainMessage();
                        m.what = 3001;
                        Bundle b = new Bundle();
                        b.putInt("membersCount", groupInfo.getGroupMembers().size());
                        m.setData(b);
                        m.sendToTarget();
                	}
                }
            }
        });
    }
	/**
	 * Mirrors a sent message to the task server, with from/to ordered by whether the stored
	 * user_id is the owner. The content is cast to TextContent, so only text messages may be
	 * passed.
	 */
	public void sendMsgToServer(final cn.jpush.im.android.api.model.Message msg){
		String uid=SharedData.getInstance().getString("user_id");
		if(uid.equals(owner_id)){
		   getContent("messages.json",((TextContent) msg.getContent()).getText(),owner_id,employee_id);
		}
		else{
		   getContent("messages.json",((TextContent) msg.getContent()).getText(),employee_id,owner_id);
		}
	}
    @Override
    public String taskWorking(String[] params) {
    	String s=null;
        if(params[0].equals("clean_unread.json")){
        	String user_id=SharedData.getInstance().getString("user_id");
        	List<NameValuePair> formparams = new ArrayList<NameValuePair>();
	        formparams.add(new BasicNameValuePair("user_id",user_id));
	        formparams.add(new BasicNameValuePair("con_id",params[1]));    	
	        s= WebTool.put("https://www.service.example/api/v2/users/" + user_id + "/conversations/clean_unread.json",
	        		formparams);
        }
        else if(params[0].equals("taskDetail.json")){    
            String uid=SharedData.getInstance().getString("user_id");    
            String url="https://www.service.example/api/v2/users/" + uid + "/conversations/" + group_id + ".json?filter=all";
            s=WebTool.getResponseString(url, null);
        }
        else if(params[0].equals("createConversation.json")){
        	String uid=SharedData.getInstance().getString("user_id");
        	// This body is a hand-built form string; every other branch uses NameValuePair lists.
        	String data="group_id="+params[1]+"&task_id="+params[2];
        	s= WebTool.post("https://www.service.example/api/v2/users/" + uid + "/conversations.json", data);
        	
        }
        else if(params[0].equals("updateTask.json")){
        	String uid=SharedData.getInstance().getString("user_id");
        	List<NameValuePair> formparams = new ArrayList<NameValuePair>();
  	        formparams.add(new BasicNameValuePair("lat",SharedData.getInstance().getString("latitude")));
  	        formparams.add(new BasicNameValuePair("lng",SharedData.getInstance().getString("longitude")));
	        // task_action is the action from btnClick ("confirm_done" or "confirm_refund"). It
	        // goes to the owner's task path along with the stored location and the acting user's
	        // id.
	        formparams.add(new BasicNameValuePair("task_action",params[1]));
	        formparams.add(new BasicNameValuePair("action_user_id",uid));
	        s= WebTool.put("https://www.service.example/api/v2/users/" + owner_id + "/tasks/" + task_id + ".json",
	        		formparams);
        }
        else if(params[0].equals("messages.json")){
        	List<NameValuePair> formparams = new ArrayList<NameValuePair>();
	        formparams.add(new BasicNameValuePair("message[content]",params[1]));
	        formparams.add(new BasicNameValuePair("message[from_user_id]",params[2]));
	        formparams.add(new BasicNameValuePair("message[to_user_id]",params[3]));
	        formparams.add(new BasicNameValuePair("message[conversation_id]",group_id));
	        formparams.add(new BasicNameValuePair("message[read]",""));
	        formparams.add(new BasicNameValuePair("message[title]",""));
	        formparams.add(new BasicNameValuePair("message[msg_type]","text"));        
	        s= WebTool.postForm("https://www.service.example/api/v2/" + params[0], formparams);
        }
        else if(params[0].equals("users/avatar.json")){
        	String url="https://www.service.example/api/v2/" + params[0]+"?name="+params[1];
        	s=WebTool.getResponseString(url, null);
        }
        else if(params[0].equals("msg_delete.json?")){
        	String user_id=SharedData.getInstance().getString("user_id");
	        s= WebTool.delete("https://www.service.example/api/v2/users/" + user_id
	        		+ "/conversations/msg_delete.json?con_id="+params[1]+"&user_id="+user_id);
        }
        return s;
    }
    @Override
    public void taskComplete(String data,String[] params) {
        // The progress dialog is removed for every key, including ones with no handler below.
        this.removeProgressDlg();
        Log.e(TAG,String.valueOf(data));
        if(params[0].equals("taskDetail.json")||params[0].equals("createConversation.json")){
        	// A null body is ignored. Otherwise a reply that updateTask rejects shows a failure
        	// toast and closes the screen.
        	if(data!=null){
                if(!updateTask(data)){
                	showToast("载入失败");
                	finish();
                }
        	}
        }
        else if(params[0].equals("updateTask.json")){
    		try {
                // The raw reply is applied as task data first, then an "error.msg" string is shown
                // as a toast.
                node   = new JSONObject(data);
                Log.e(TAG,data);
                updateTask(data);
                JSONObject error=node.optJSONObject("error");  
                if(error!=null){
                String msg=error.optString("msg");
                  if(msg!=null){
                	  this.showToast(msg);
                  }
                }
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        else if(params[0].equals("messages.json")){
        	
        }
        else if(params[0].equals("users/avatar.json")){
        	// Built like the single-chat branch of onResume: the own avatar goes under "owner" and
        	// the fetched one under "employee", with true as the role flag.
        	JSONObject task=null;
        	String useravatar=SharedData.getInstance().getString("avatar");
        	try {
        	    String owneravatar = new JSONObject(data).optString("avatar");
    			task=new JSONObject();
    			JSONObject jsonObject=new JSONObject();
    			JSONObject jsonObject2=new JSONObject();
    			jsonObject.put("avatar", useravatar);
    			task.put("owner", jsonObject);
    			jsonObject2.put("avatar", owneravatar);
    			task.put("employee", jsonObject2);				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		mChatController.setTask(task,true); 
            mChatView.setLoadOK();  
        }
        else if(params[0].equals("clean_unread.json")){
        	Log.e(TAG, "taskComplete: ");
        }
    }  
    private boolean updateTask(String data){
        try {
            node   = new JSONObject(data);
            // A response without a "task" key counts as success and leaves all task fields as they
            // were. The method returns false on unparsable JSON or when the employee or owner
            // object is absent, and taskComplete then closes the screen.
            if(!node.has("task")){
            	return true;
            }
            // Example: a reply with a "sell" task whose owner id equals the stored user_id sets
            // bOwner to false. The owner then sees "待付款" while paying and "确认退款" during refunds.
            task=node.optJSONObject("task");
            task_type=task.optString("task_type");
            
            setTopbarTitle("聊天",null);
            
            JSONObject obj=task.optJSONObject("employee");
            if(obj==null){
            	return false;
            }
            // Both party ids must be present objects, or the method returns false before any view
            // changes.
            employee_id=obj.optInt("id")+"";
            obj=task.optJSONObject("owner");
            if(obj==null){
            	return false;
            }
            owner_id=obj.optInt("id")+"";
            String uid=SharedData.getInstance().getString("user_id");
            if(task_type!=null&&task_type.equals("buy")){
	            if(uid.equals(owner_id)){
	            	bOwner=true;
	            }
	            else{
	            	bOwner=false;
	            }	            
            }
            else if(task_type!=null&&task_type.equals("sell")){
	            if(uid.equals(owner_id)){
	            	bOwner=false;
	            }
	            else{
	            	bOwner=true;
	            }	            
            }
            task_id=task.optInt("id")+"";
            status=task.optString("status");
            updateStatus();
            // The red packet appears only for a done task whose reply carries a "coupon" object,
            // and each such reply shows it again.
            if(status.equals("done")){
	            if(node.optJSONObject("coupon") != null){
	                redPacket();
	            }	            
            }
            updateBtn();

            if(bOwner){
            	obj=task.optJSONObject("employee");
            }
            else{
            	obj=task.optJSONObject("owner");
            }            
            if(obj!=null){
	            TextView tv=(TextView)findViewById(R.id.name);
	    		if(task!=null){
	    			
	    	        String nameString;
		            nameString=task.optString("name");
	    		    // Names longer than 10 characters are cut to 8 plus "...". A 12-character name
	    		    // becomes 11 characters.
	    		    if(nameString.length()>10){
	    				nameString=nameString.substring(0, 8);
	    				nameString+="...";
		    			tv.setText(nameString);	    		        	
	    	    	}
	    	    	else{
	    				 tv.setText(task.optString("name"));	
	    	    	}
	    			
	    			tv=(TextView)findViewById(R.id.view_sex_text);
	    			// "whoever" keeps the current background, "male" uses the boy icon, and any
	    			// other value uses the girl icon.
	    			if(!(task.optString("target").equals("whoever"))){
	    				if(task.optString("target").equals("male")){
		    				tv.setBackground(getResources().getDrawable(R.drawable.msgboy));	   			
	    				}
	    				else{
		    				tv.setBackground(getResources().getDrawable(R.drawable.msggirl));	   			
	    				}
	    			}
	    			TextView tv1=(TextView)findViewById(R.id.taskprice);
	    			tv1.setText(task.optString("price")+"元");
	    			
		    	    tv=(TextView)findViewById(R.id.taskpos);
	    		    // A missing distance gives NaN, which fails d<0 and rounds to 0, so it shows 0
	    		    // meters. Example: 1549 rounds to 1549, which is not below 1000, so
	    		    // Math.round(15.49)/10.0 gives 1.5 km; 999.6 rounds to 1000 and shows 1.0 km.
	    		    double d= task.optDouble("distance");
	    		    
	    		    if(d<0){
	    		        tv.setText("无法定位");	    			    		    	
	    		    }
	    		    else if(Math.round(d)<1000){
		    			tv.setText("距离"+Math.round(d)+"米");
		    		}
	    		    else{
		    			tv.setText("距离"+Math.round(d/100)/10.0+"公里");
	    		    }
	    		    
		    	    tv=(TextView)findViewById(R.id.tasktime);
	    			// begin_at must be a numeric string of epoch seconds; it is scaled to
	    			// milliseconds.
	    			String str=task.optString("begin_at");
	    			long t=Long.valueOf(str)*1000;
	    			long t0=t-System.currentTimeMillis();
	    			// For a future start, 90000 s gives h=25, which is over 24, so it shows "1 天".
	    			// Exactly 24 h shows "24 h 0 m". A past start shows the formatted local date
	    			// and time.
	    			if(t0>0){
		    			int s=(int)(t0/1000);
		    			int h=s/3600;
		    			s=s-h*3600;
		    			int m=s/60;
		    			int i=s-m*60;
	    			    if(h>24){
	    			    	tv.setText("剩余时间 "+(h/24)+" 天");
	    			    }
	    			    else{
		    			    tv.setText("剩余时间 "+h+" h "+m+" m");
	    			    }
	    			}
	    			else{
		    			Date date=new Date(t);					
		                SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    			tv.setText(df.format(date));
	    			}
	    			
	    		}
	    	    // Only now are the summary and chat area revealed and the controller given the
	    	    // task with the role flag.
	    	    this.findViewById(R.id.taskdetail_v).setVisibility(View.VISIBLE);
	    	    View v=this.findViewById(R.id.chat_v);
	    		if(!v.isShown ()){
	    			v.setVisibility(View.VISIBLE);
	    			mChatView.setToBottom();
	    		}
	    		mChatController.setTask(task,bOwner); 
	            mChatView.setLoadOK();  
    	        return true;	            
            }

		} catch (JSONException e) {
			e.printStackTrace();
		}
        return false;
    }
    /**
     * The terminal statuses done, canceled and refunded hide the input bar and show the status
     * bar; canceled and refunded share the cancel text. INVISIBLE keeps the input bar's space in
     * the layout. Other statuses restore input.
     */
    private void updateStatus(){
		View v=findViewById(R.id.send_msg_layout);
		View v2=findViewById(R.id.status_bar);
        if(status.equals("done")||status.equals("canceled")||status.equals("refunded")){
        	v.setVisibility(View.INVISIBLE);
        	v2.setVisibility(View.VISIBLE);
        	TextView tv=(TextView)v2.findViewById(R.id.status_tv);
        	if(status.equals("done")){
            	tv.setText("任务已完成，聊天关闭");        		
        	}
        	else{
            	tv.setText("任务已取消，聊天关闭");
        	} 
        }   
        else{
        	v.setVisibility(View.VISIBLE);
        	v2.setVisibility(View.GONE);
        }  	
    }
    /**
     * Sets the label and enabled state for each status and role, mirroring btnClick. A status not
     * listed leaves the button as it was.
     */
    private void updateBtn(){
        if(status.equals("paying")){                
        	if(bOwner){
                mBtn.setText("付款");
          	    mBtn.setEnabled(true);  
        	}
        	else{
                mBtn.setText("待付款");
          	    mBtn.setEnabled(false);  		
        	}
        }
        else if(status.equals("paid")){  
           	if(bOwner){
                mBtn.setText("确认完成");
          	    mBtn.setEnabled(true);      	  
           	}   
           	else{
                mBtn.setText("已付款");
          	    mBtn.setEnabled(false);              	             		
           	} 
        }
        else if(status.equals("done")){                
        	if(bOwner){
				// A done task stays actionable until this side's remark flag is true, then turns
				// grey and disabled.
				boolean owner_remarked=task.optBoolean("owner_remarked");	
				if(owner_remarked){
					mBtn.setText("已完成");
					mBtn.setBackgroundColor(Color.GRAY);
					mBtn.setEnabled(false);
				}
				else {
					mBtn.setText("去点评");
					mBtn.setBackground(getResources().getDrawable(R.drawable.shape2));
					mBtn.setEnabled(true);
				}				
        	}
        	else{
				boolean employee_remarked=task.optBoolean("employee_remarked");	
				if(employee_remarked){
					mBtn.setText("已完成");
					mBtn.setBackgroundColor(Color.GRAY);
					mBtn.setEnabled(false);
				}
				else {
					mBtn.setText("去点评");
					mBtn.setBackground(getResources().getDrawable(R.drawable.shape2));
					mBtn.setEnabled(true);
				}	        		
        	}
        }  
        else if(status.equals("refunding")||status.equals("refund_confirming")){                
        	if(bOwner){
                mBtn.setText("退款中");
          	    mBtn.setEnabled(false);      	  
        	}
        	else{
                mBtn.setText("确认退款");
          	    mBtn.setEnabled(true);              	             		
        	} 
        }
        else if(status.equals("refunded")){
        	if(bOwner){
                mBtn.setText("已退款");
          	    mBtn.setEnabled(false);      	  
        	}
        	else{ 
                mBtn.setText("已退款");
          	    mBtn.setEnabled(false);              	             		
        	}         	
        }
        else if(status.equals("canceled")){
        	mBtn.setText("已取消");
        	mBtn.setBackgroundColor(Color.GRAY);
      	    mBtn.setEnabled(false);        		
        }   
    }
    private void redPacket(){
		// The custom layout is set after show(), replacing the AlertDialog's own content. The
		// transparent ColorDrawable removes the default frame.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setInverseBackgroundForced(true);
		dialog.show();
		dialog.getWindow().setContentView(R.layout.red_packet);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable());
		red_packet_img=(ImageView)dialog.findViewById(R.id.red_packet_img);
		
	    red_packet_img.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChatActivity.this, WebViewActivity.class);
				// The coupon is read from node at tap time, not when the dialog opened.
				JSONObject coupon=node.optJSONObject("coupon");
				red_id=coupon.optInt("id")+"";
			    String url="activities/coupon.html?id="+red_id;
			    intent.putExtra("title", "红包");
			    intent.putExtra("url", "https://www.service.example/"+url);
			    startActivity(intent);				
				dialog.dismiss();
			}	
	    });
	}
    /**
     * Retries chatLogin only while the app session is still logged in, which stops the retry loop
     * after logout.
     */
    private Runnable chat_login = new Runnable() {
        @Override
        public void run() {
            if(SharedData.getInstance().isLogin()){
            	chatLogin();
            }
        }
    };
    private Handler handler=new Handler();
    /**
     * Logs out of chat, then logs in with the stored chat name and password when no chat user id
     * is present. On failure it retries every 2000 ms through chat_login. On success it resumes
     * group creation only while group_id is "0".
     */
    public void chatLogin(){
        JMessageClient.logout();
        if(JMessageClient.getMyInfo()==null||JMessageClient.getMyInfo().getUserID() <= 0){
            JMessageClient.login(SharedData.getInstance().getString("chat_name"), SharedData.getInstance().getString("chat_pwd"), new BasicCallback() {
            	@Override
            	public void gotResult(int status, String desc) {
            	    if (status == 0) {
                        Log.e("LoginController","login ok");
                        if("0".equals(group_id)){
                            fetchGroupId(mEmployeeName, mOwnerName, mTaskID);
                        }
              	     }
            	    else{
            	    	Log.e("LoginController","status = "+status);
            	    	handler.postDelayed(chat_login, 2000);
            	    }
            	}
            });
        }        
    }
    /**
     * Listens for group-name updates and headset plug events. Each broadcast overwrites mTargetID
     * with its targetID extra, which may be null.
     */
    private class GroupNameChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
        	if(data==null){
        		return;
        	}
        	mTargetID = data.getStringExtra("targetID");
            if (data.getAction().equals(Properties.UPDATE_GROUP_NAME_ACTION)) {
            } else if (data.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            }
        }
    }
}
