/*
 * Hosts the instant-messaging conversation list, taking its fragment from the IM kit held by
 * LoginSampleHelper, and logs page views in onResume and onPause. The top-bar right button records
 * a "sys" event and opens NoticaActivity. A static field exposes the live instance to other code.
 */
package com.elberex.assist;

import mivitro.sample.LoginSampleHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.YWIMKit;
import com.elberex.utility.AndroidTool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;

public class MessageActivity extends BaseActivity  {
    
    /**
     * Holds the most recently created instance; cleared on destroy if it is still that instance.
     */
    public static MessageActivity messageActivity;
    private LayoutInflater inflater;
    
    private YWIMKit mIMKit;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        messageActivity = this;
        initTopbar();
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        
        inflater = LayoutInflater.from(this);
        // When no IM kit is available, the fragment is never added and the container stays empty.
        mIMKit = LoginSampleHelper.getInstance().getIMKit();
        
        if (mIMKit != null) {
            init();
        }
        
        
    }
    
    private void init() {
        getSupportFragmentManager().beginTransaction().replace(R.id.message_linear, mIMKit.getConversationFragment()).commit();
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		AndroidTool.isAddTime("chat");
		
		MobclickAgent.onPageStart("chat");
		MobclickAgent.onResume(this);
		
		// When the network is missing on resume, any progress dialog is dismissed and a failure
		// toast is shown.
		if (!AndroidTool.isNetworkAvailable(this)) {
			removeProgressDlg();
			showToast(R.string.network_failure);
		}
			
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("chat");
		MobclickAgent.onPause(this);
	}
    
    @Override
    protected void onDestroy() {
        // Clears the static field only when it still points here, so a newer instance that has
        // replaced it keeps its reference.
        if (messageActivity == this) {
            messageActivity = null;
        }
        super.onDestroy();
    }
    
    /*
     * 判断会话列表是否非空
     */
    public boolean conversationsOr(JSONArray conversation) {
        if (conversation.length() > 0) {
            return true;
        } else {
            return false;
        }

    }
    
    protected void initTopbar() {
    	setTopbarTitle("会话列表", null);
        setTopbarLeftBackBtn();
        showTopbarRightbtn(true);
        setTopbarRightbtn(R.drawable.topbar_email_select, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AndroidTool.isAddLine("sys");

				Intent intent = new Intent(MessageActivity.this, NoticaActivity.class);

				startActivity(intent);
			}
		});
    }

	@Override
	protected void onRestart() {
		super.onRestart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}
}
