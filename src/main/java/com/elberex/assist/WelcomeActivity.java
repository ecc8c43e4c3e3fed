/*
 * Shows the user-center layout and fills its container with a tribe chat fragment taken from the
 * IM kit of the LoginSampleHelper singleton. onResume and onPause report the page and session to
 * Umeng analytics under the page name "webview", so time on this screen is tracked between those
 * two callbacks.
 */
package com.elberex.assist;

import mivitro.sample.LoginSampleHelper;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.view.CustomProgressBar;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    private HttpURLConnection m_hLoadConn = null;

    private static String TAG = "MainActivity";

    private String activity_id;

    private JSONObject sharedata;

    long exitTime;

    public final static int STATE_NETWORK_ERR = 3;

    public final static int STATE_REPORT_PROGRESS = 4;

    public final static int MSG_LOAD_APK = 5;

    protected Handler m_hMsgHandle = null;

    protected Message message = null;

    private Bitmap splashBitmap;

    private String poster_url, icon_url, website_url;
    AnimationDrawable animationDrawable;

    CustomProgressBar updateProgress;
    View progressV;
    TextView updateText;

    public final static int STATE_SUCC = 2;
    public final static int APP_NAME = 203;
    String updateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The replace call below targets R.id.ddddd, so this layout must contain that container.
        setContentView(R.layout.activity_usercenter);
        // The tribe id is fixed, so this screen always opens the same group chat.
        Fragment mCurrentFrontFragment = LoginSampleHelper.getInstance().getIMKit().getTribeChattingFragment(1900581852L);
        // 将 Fragment 添加到指定的布局上
        getSupportFragmentManager().beginTransaction().replace(R.id.ddddd, mCurrentFrontFragment).commit();

    }

    @Override
    protected void onResume() {
        super.onResume();

        AndroidTool.isAddTime("webview");
        // This start must pair with the onPageEnd call in onPause under the same page name, or the
        // page time is not closed.
        MobclickAgent.onPageStart("webview");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page before the session pause, mirroring the order in onResume.
        MobclickAgent.onPageEnd("webview");
        MobclickAgent.onPause(this);

    }


}
