/*
 * Shows the invite code passed in the intent and lets the user share an invite link built from it.
 * onCreate stores the code and creates ShareUtil, then sends message 55 to the base class handler
 * 50 ms later. handleMsg prepares the share content and adds a top-bar share button that repeats
 * the same call on each tap.
 */
package com.elberex.assist;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elberex.utility.ShareUtil;

public class InviteActivity extends BaseActivity {

    private ShareUtil shareUtil;
    private String invite_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarLeftBackBtn();
        setTopbarTitle("易帮邀请码", null);
        invite_code = getIntent().getStringExtra("invite_code");
        shareUtil = new ShareUtil(this);

        TextView textView = (TextView) findViewById(R.id.invite_tv);
        textView.setText(invite_code);

        // 稍后再初始化分享
        mHandler.sendEmptyMessageDelayed(55, 50);
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case 55:
                shareUtil.shareTaskDetail("邀好友上易帮，玩转你的大学生活", null, "呼朋唤友一起嗨", "https://www.helper-app.example/activities/invite.html?invite=" + invite_code);
                // The share button is added only when this message runs, so it cannot be tapped
                // before the delayed share setup has happened.
                setTopbarRightbtn(R.mipmap.share, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        shareUtil.shareTaskDetail("邀好友上易帮，玩转你的大学生活", null, "呼朋唤友一起嗨", "https://www.helper-app.example/activities/invite.html?invite=" + invite_code);
                    }
                });
                break;
        }
    }
}
