/*
 * Builds the settings screen. It shows the installed version and binds seven rows to one click
 * handler, which opens other screens, clears two cache folders or starts logout. Resume and pause
 * report the page to MobclickAgent. Cache clearing shows a progress dialog, then posts a Runnable
 * to a Handler made with the activity, and that Runnable closes the dialog when it finishes. A
 * second Runnable reads a startup JSON document and offers an update when its edition is newer
 * than the installed one. A static helper checks whether a permission is granted on old and new
 * Android versions.
 */
package com.elberex.assist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
    
    
    /**
     * Each row is looked up in init and given this activity as its listener, so onClick tells them
     * apart by view id.
     */
    private LinearLayout   setting_clean_linear,     // 清除缓存
                           setting_opinion_linear,   // 提建议
                           setting_safety_linear,    // 安全设置
                           setting_about_linear,     // 关于
                           setting_contact_linear,   // 联系我们
                           setting_logout_linear,    // 退出登录
                           setting_address_linear;   // 地址管理
    
    /**
     * Set once in init from AndroidTool.getVersion(); onResume does not refresh it.
     */
    private TextView       version_count_text;          // 当前版本号
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setStatusBarColor(R.color.topbar_bg);
        setTopbarTitle(R.string.setting,null);
        showTopbarLeftbtn(true);
        setTopbarLeftBackBtn();
        
        // init must follow setContentView, because findViewById searches the layout inflated
        // there; before it every lookup returns null and the setText and setOnClickListener calls
        // would throw.
        init();
    }

    private void init(){
        setting_clean_linear = (LinearLayout) findViewById(R.id.setting_clean_linear);
        setting_opinion_linear = (LinearLayout) findViewById(R.id.setting_opinion_linear);
        setting_safety_linear = (LinearLayout) findViewById(R.id.setting_safety_linear);
        setting_about_linear = (LinearLayout) findViewById(R.id.setting_about_linear);
        setting_contact_linear = (LinearLayout) findViewById(R.id.setting_contact_linear);
        setting_logout_linear = (LinearLayout) findViewById(R.id.setting_logout_linear);
        setting_address_linear = (LinearLayout) findViewById(R.id.setting_address_linear);
        
        version_count_text = (TextView) findViewById(R.id.version_count_text);
        version_count_text.setText(AndroidTool.getVersion());
        
        setting_clean_linear.setOnClickListener(this);
        setting_opinion_linear.setOnClickListener(this);
        setting_safety_linear.setOnClickListener(this);
        setting_about_linear.setOnClickListener(this);
        setting_contact_linear.setOnClickListener(this);
        setting_logout_linear.setOnClickListener(this);
        setting_address_linear.setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Called with the key "setting" on every resume, ahead of the MobclickAgent calls.
        AndroidTool.isAddTime("setting");
        // The page name given to onPageStart must match the one given to onPageEnd in onPause, so
        // change both together.
        MobclickAgent.onPageStart("setting");
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page that onResume started under the same name.
        MobclickAgent.onPageEnd("setting");
        MobclickAgent.onPause(this);
    }
    
    /**
     * Created during field initialisation, so it posts to the thread that builds the activity.
     * Posted Runnables run there after the current click handler returns.
     */
    private Handler handler = new Handler(); 
    
    /**
     * Deletes the direct entries of the image cache folder, then of the WebView cache folder. The
     * boolean returned by each File.delete is not checked, and a subfolder that still holds files
     * is not removed by File.delete.
     */
    Runnable clear_run = new Runnable() {
        
        @Override
        public void run() {
            System.gc();
            File[] files;
            File file = AndroidTool.GetImageCacheDir();
            files = file.listFiles();
            for(int i=0;i<files.length;i++)
            {
                files[i].delete();
            }
            
            file = AndroidTool.GetWebViewCacheDir();
            files = file.listFiles();
            for(int i=0;i<files.length;i++)
            {
                files[i].delete();
            }
            // The toast and removeProgressDlg come after both loops, so the dialog shown by the
            // click handler stays up until all deletions are done.
            showToast("清除完毕!");
            removeProgressDlg();
        }
    };
    
    /**
     * Requests the startup JSON and reads the "edition" and "download_url" strings from its
     * "version" object.
     */
    Runnable version_run = new Runnable() {
        
        @Override
        public void run() {
            String url = "https://www.app-host.example/api/v1/utilities/startup.json?platform=android";   
            String res = WebTool.getResponseString(url, null);
            // The dialog is closed before the response is checked, so it goes away on every path,
            // including a null response and a parse error.
            removeProgressDlg();
            if(res != null){
                try {
                    JSONObject obj = new JSONObject(res);
                    JSONObject view = obj.optJSONObject("version");
                    if(view != null){
                        // optString gives an empty string when the key is absent, so both values
                        // are never null.
                        final String version = view.optString("edition");
                        final String download_url  = view.optString("download_url");
                        Log.e("", version);
                        // Versions are compared part by part as numbers. Only a strictly greater
                        // edition prompts. Equal or smaller editions fall through to the "no
                        // update" toast.
                        if(AndroidTool.compareVersion(version, AndroidTool.getVersion()) > 0){     // 发现新版本,提示更新
                            showAlertDlg("发现新版本:"+version+"。是否马上下载更新？", R.string.ok, new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                    removeAlertDlg();
                                    // The URL is saved under "download_url" before
                                    // gotoMainActivity runs, so it is already stored when that
                                    // call starts.
                                    SharedData.getInstance().set("download_url", download_url);
                                    MainApplication.getInstance().gotoMainActivity();
                                }
                            }, R.string.cancel,new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    removeAlertDlg();
                                }
                            }, false);
                            // Returning skips the toast below. A null response, a missing
                            // "version" object, a JSONException or a non-newer edition all end at
                            // that toast.
                            return;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            showToast("没有发现更新的版本!");
        }
    };
    
    @Override
    public void onClick(View v) {
        Intent intent;
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.setting_clean_linear:// 清除缓存
                AndroidTool.isAddLine("cache");
                // The dialog is shown before posting, so clear_run's removeProgressDlg has a
                // dialog to close.
                showProgressDlg();
                handler.post(clear_run);
                break;
            case R.id.setting_opinion_linear:// 提建议
                Intent i = new Intent(this,OpinionActivity.class);
                startActivity(i);
                break;
            case R.id.setting_safety_linear:// 安全设置
                Intent intent1 = new Intent(this, SafeActivity.class);
                startActivity(intent1);
                break;
            case R.id.setting_address_linear:// 地址管理
                AndroidTool.isAddLine("quit");
                intent = new Intent(this,AddressManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_about_linear: // 关于
                intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("title", "关于");
                // Only a relative page name is passed as "url"; WebViewActivity decides how to
                // load it.
                intent.putExtra("url", "about.html?");
                startActivity(intent);
                break;
            case R.id.setting_contact_linear:// 联系我们
                intent = new Intent(this,WebViewActivity.class);
                intent.putExtra("title", "联系我们");
                intent.putExtra("url", "contact.html?");
                startActivity(intent);
                break;
            case R.id.setting_logout_linear:// 退出登录
                AndroidTool.isAddLine("quit");
                // The flag is stored before confirmLogout runs, so it is set whatever the user
                // answers.
                SharedData.getInstance().set("isFromLogout", "yes");
                MainApplication.getInstance().confirmLogout(this);
                break;
        }
    }
    
    /**
     * Returns true only when the permission is granted. On API 23 and above it calls
     * Context.checkSelfPermission through reflection, and any exception from the lookup or the
     * call gives false. Below 23 it asks PackageManager about this app's own package. On API 22,
     * for example, a permission declared in the manifest is granted at install, so the result is
     * true.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission", String.class);
                // The reflected call returns an Integer, which is unboxed here before it is
                // compared.
                int rest = (Integer) method.invoke(context, permission);
                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }
}
