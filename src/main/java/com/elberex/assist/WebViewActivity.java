/*
 * Shows a web page in a WebView and connects it to native screens, sharing and payment. onCreate
 * builds the URL, registers a JavaScript bridge object and records in appPageLoaded whether the
 * current page may use that bridge. Each network request is keyed by the first string handed to
 * getContent: taskWorking builds and sends the request, and taskComplete handles the response
 * string, sometimes by starting the next request. The page's "buy" command starts such a chain:
 * pay_order, then the payment SDK, then handleMsg, then "orders/", then purchase_spinner, then a
 * result sent back to the page through nativeToWeb. The fields finalPrice, lo_task_id and orderNO
 * carry state between these steps.
 */
package com.elberex.assist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.alipay.PayResult;
import com.elberex.image.ImageTool;
import com.elberex.utility.AndroidTool;
import com.elberex.utility.PayUtil;
import com.elberex.utility.ShareUtil;
import com.elberex.utility.SharedData;
import com.elberex.utility.TaskListener;
import com.elberex.utility.WebTool;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义WebView activity类
 */
public class WebViewActivity extends BaseActivity implements TaskListener {
    private static final String TAG = "WebViewActivity";
    /**
     * Holds the parsed "activity" response, so later share taps on a pushed activity reuse it
     * instead of fetching it again.
     */
    private JSONObject pushNode;
    private WebView webView;
    /**
     * Only the exact value "false" in istopbar hides the top bar; activity_id is sent as "sid" in
     * the share-credit request.
     */
    private String title, url, istopbar,activity_id,push_task_id;
    /**
     * Share taps do anything only while this is 0.
     */
    private int show_count = 0;
    private ShareUtil shareUtil;
    /**
     * Kept from the first share tap so that taskComplete can build the share link once the
     * activity data arrives.
     */
    private String push_activity_url,push_activity_id;
    /**
     * Written on the UI thread in onPageStarted and read by bridge calls, which the WebView
     * delivers on a different thread; volatile makes each write visible to the bridge.
     */
    private volatile boolean appPageLoaded;

    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // Registers this activity as the TaskListener, so getContent requests reach taskWorking
        // and taskComplete here.
        setAsyncListener(this);

        istopbar = getIntent().getStringExtra("istopbar");
        View topBarView = findViewById(R.id.top_bar);
        shareUtil = new ShareUtil(this);

        // A null or any other istopbar value keeps the bar and colours the status bar instead of
        // going full screen.
        if (istopbar != null && "false".equals(istopbar)) {
            topBarView.setVisibility(View.GONE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setStatusBarColor(R.color.topbar_bg);
        }

        title = getIntent().getStringExtra("title");
        setTopbarTitle(title, null);
        showTopbarLeftbtn(true);
        // Back hides the keyboard and then steps back through the WebView history; the screen
        // closes only when no history is left.
        setTopbarLeftbtn(R.mipmap.topbar_back_creat, 0, new View.OnClickListener() {
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隐藏软键盘
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                if (webView != null && webView.canGoBack()) {
                    //返回到上一层
                    webView.goBack();
                } else {
                    finish();
                }

            }
        });
        //应答内流程分享
        if (getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").length() > 0) {
            // The share button appears only when the intent carries a non-empty "from".
            showTopbarRightbtn(true);
            setTopbarRightbtn(R.mipmap.share, 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(show_count==0){
                        Intent intent = getIntent();
                        String from = intent.getStringExtra("from");
                        // "activity" shares straight from the intent extras. "push" asks for task
                        // data when a task_id is present, otherwise handles the activity_id.
                        if("activity".equals(from)){
                            shareActivityDetail();
                        }else if ("push".equals(from)){
                            if(intent.hasExtra("task_id")){
                                push_task_id = intent.getStringExtra("task_id");
                                String lat = SharedData.getInstance().getString("latitude");
                                String lng = SharedData.getInstance().getString("longitude");
                                getContent("task", push_task_id, lat, lng);
                            }else if(intent.hasExtra("activity_id")){
                                // The first tap fetches the activity, and the "activity" branch of
                                // taskComplete then shares it. Later taps share from the cached
                                // node at once.
                                if(pushNode==null) {
                                    push_activity_url = intent.getStringExtra("url");
                                    push_activity_id = intent.getStringExtra("activity_id");
                                    getContent("activity", push_activity_id);
                                }else {
                                    sharePushActivity(pushNode,push_activity_url);
                                }
                            }
                        }
                    }
                }
            });
        }
        webView = (WebView) findViewById(R.id.web);
        url = getIntent().getStringExtra("url");
        // With no url there is nothing to load; the return stops the setup below, which would
        // dereference url.
        if (url == null) {
            finish();
            return;
        }

        if (!url.contains("http")){
            url = "https://www.app-host.example/"+url;
        }
        // Credentials are appended only for a logged-in user and only when the URL is on the exact
        // app host.
        if (SharedData.getInstance().isLogin() && isAppHost(url)) {
            if (url == null) {
                finish();
            }
            if (url.contains("?")) {
                if (!url.endsWith("?")) {
                    url += "&";
                }
            } else {
                url += "?";
            }

            String user_key = SharedData.getInstance().getString("user_key");
            String user_uno = SharedData.getInstance().getString("user_uno");
            url = url+"uno="+user_uno+"&key="+user_key;

        }
        if (getIntent().hasExtra("activity_id")){
            activity_id = getIntent().getStringExtra("activity_id");
        }
        // query string holds the user key, so only the path is logged
        Log.e(TAG, "onCreate: "+url.split("\\?")[0] );
        // JavaScript must be on for the bridge to work; LOAD_NO_CACHE makes every load go to the
        // network.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Exposes JsInteration to page scripts as the global object "android", so a page calls
        // android.webToNative(json).
        webView.addJavascriptInterface(new JsInteration(), "android");
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recomputed on every navigation, so moving to a foreign host turns the bridge off
                // before that page's scripts run.
                appPageLoaded = isOwnPage(url);
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Set before the first load, because onPageStarted has not yet fired for it.
        appPageLoaded = isOwnPage(url);
        webView.loadUrl(url);
    }


    protected void onResume() {
        super.onResume();
        // Starts analytics page timing; onPause ends it under the same page name.
        AndroidTool.isAddTime("activity_detail");
        MobclickAgent.onPageStart("activity_detail");
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("activity_detail");
        MobclickAgent.onPause(this);
    }

    /**
     * Requires http or https and an exact host match, ignoring case; null gives false. It decides
     * where user credentials may be added to the URL.
     */
    private static boolean isAppHost(String address) {
        if (address == null) {
            return false;
        }
        Uri uri = Uri.parse(address);
        String scheme = uri.getScheme();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && "www.app-host.example".equalsIgnoreCase(uri.getHost());
    }

    /** The site's own pages, on any of its host names, may use the native bridge. */
    private static boolean isOwnPage(String address) {
        Uri uri = Uri.parse(address == null ? "" : address);
        String scheme = uri.getScheme(), host = uri.getHost();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && host != null && host.toLowerCase().endsWith(".example");
    }

    /**
     * 从本地调用web到web
     */
    private void nativeToWeb(String content){
        if(webView!=null){
            // content is spliced in as a JavaScript expression without quoting, so callers pass an
            // object literal such as "{'key':'K'}". Loading a "javascript:" URL runs it in the
            // current page.
            String call = "javascript:nativeToWeb("+content+")";
            webView.loadUrl(call);
        }
    }

    /**
     * After a successful share, and only when a user_id is stored, asks the server for share
     * credit; errors and cancels do nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {

        @Override
        public void onResult(SHARE_MEDIA platform) {
            if (SharedData.getInstance().getString("user_id") != null) {
                getContent("utilities/credit.json");// for share
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    /**
     * Dispatches on param[0] and returns the response body, or null for any key not matched here.
     */
    public String taskWorking(String[] param) {
        String result = null;
        if (param[0].startsWith("taskcomments")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("comment", param[1]);
            map.put("user_id", SharedData.getInstance().getString("user_id"));
            // "taskcomments.json" sends param[2] as task_id, and any other taskcomments path sends
            // it as comment_id; param[1] is the comment text from showKeyset.
            map.put(param[0].equals("taskcomments.json") ? "task_id" : "comment_id", param[2]);
            result = WebTool.post("https://www.task-helper.example/api/v1/" + param[0], map);
        }else if (param[0].equals("activity")){
            result = WebTool.getResponseString("https://www.app-host.example/api/v1/activities/"+param[1]+".json",null);
        }else if (param[0].equals("utilities/credit.json")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("user_id", SharedData.getInstance().getString("user_id"));
            map.put("type", "share");
            map.put("incident", "activity");
            map.put("sid", activity_id);
            result = WebTool.post("https://www.app-host.example/api/v1/" + param[0], map);
        }else if (param[0].equals("orders/")){
            // Confirms the order in orderNO with a PUT whose order fields travel in the query
            // string; lo_task_id and orderNO come from the page's "buy" command.
            StringBuffer stringBuffer = new StringBuffer();
            String user_id = SharedData.getInstance().getString("user_id");
            stringBuffer.append("order[source]=suberpay");
            stringBuffer.append("&order[task_id]="+lo_task_id);
            stringBuffer.append("&order[user_id]="+user_id);
            result = WebTool.put("https://www.app-host.example/api/v1/orders/" + orderNO + ".json?" + stringBuffer.toString());
        }else if (param[0].equals("orders/pay_order.json")){
            HashMap<String,String> map = new HashMap<>();
            map.put("user_id",SharedData.getInstance().getString("user_id"));
            // The amount charged is finalPrice, the string taken from the "buy" command.
            map.put("amount",finalPrice);
            result = WebTool.post("https://www.app-host.example/api/v1/"+param[0],map);
        }else if(param[0].equals("activities/purchase_spinner.json")) {
            HashMap<String, String> map = new HashMap<>();
            // The user_id field of this request is filled with the stored user_uno value.
            map.put("user_id", SharedData.getInstance().getString("user_uno"));
            map.put("task_id", lo_task_id);
            result = WebTool.postActivity("https://www.app-host.example/api/v1/" + param[0], map);
        }
        return result;
    }

    /**
     * Receives taskWorking's result together with the same param array and takes the matching
     * branch.
     */
    public void taskComplete(String data, String[] param) {
        Log.e(TAG, "taskComplete: "+data );
            if (param[0].startsWith("taskcomments")) {
                // Reloads the page so the new comment shows, but only when AndroidTool.respeons
                // returns a non-null result.
                if (AndroidTool.respeons(this, data) != null) {
                    webView.reload();
                }
            }else if (param[0].equals("activity")){
                try {
                    pushNode = new JSONObject(data);
                    sharePushActivity(pushNode,push_activity_url);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (param[0].equals("utilities/credit.json")) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(data);

                    if (jsonObject.getJSONObject("data").getJSONObject("credit") != null || jsonObject.getJSONObject("data").getJSONObject("credit").length() > 0) {

                        JSONObject creditobject = jsonObject.getJSONObject("data").getJSONObject("credit");
                        String creditstr = creditobject.getString("description");
                        String creditscor = creditobject.getString("credit");

                        // The toast joins the description and the points, e.g. description "分享"
                        // and credit "5" give "分享积分+5".
                        showToast(creditstr + "积分+" + creditscor);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }

        }else if (param[0].equals("orders/")){
            // Closes the progress dialog that handleMsg opened before this request, then moves on
            // to the purchase_spinner request.
            removeProgressDlg();
            String data1 = AndroidTool.respeons(this, data);
            if (data1!=null){
                getContent("activities/purchase_spinner.json");
            }
        }else if (param[0].equals("orders/pay_order.json")){
            String data1 = AndroidTool.respeons(this, data);
            if (data1!=null){
                try {
                    JSONObject jsonObject = new JSONObject(data1);
                    // The order number from the server and finalPrice go to PayUtil with mHandler;
                    // handleMsg reads payment results that arrive with what == SDK_PAY_FLAG.
                    aliNO = jsonObject.getJSONObject("order").getString("order_no");
                    PayUtil payUtil = new PayUtil();
                    payUtil.doPay(this,mHandler,aliNO,finalPrice);
                } catch (JSONException e) {
                    Log.e(TAG, "taskComplete: "+e.toString() );
                    e.printStackTrace();
                }
            }
        }else if (param[0].equals("activities/purchase_spinner.json")){

            try {
                JSONObject spinnerobj = new JSONObject(data);
                // optInt returns 0 when "code" is missing, so a reply without a code is reported
                // to the page as a success.
                if(spinnerobj.optInt("code")!=0) {
                    nativeToWeb("{'mes':{'type':'pay','code':1,'des':'支付失败'}}");
                }else{
                    nativeToWeb("{'mes':{'type':'pay','code':0,'des':'支付成功'}}");
                }
            } catch (JSONException e) {
                Log.e(TAG, "taskComplete: "+e.toString() );
                e.printStackTrace();
            }
        }
    }
    /**
     * web 调用的本地类js
     */
    public class JsInteration {
        @JavascriptInterface
        public void onSumResult(int result) {

        }

        @JavascriptInterface
        public void webToNative(String content) {
            // Ignores every call unless the current page passed isOwnPage.
            if (!appPageLoaded) return;
            Log.e(TAG, "webToNative: "+content.toString() );
            String command = "";
            JSONObject jobj = null;


            // Reads "cmd" from the JSON; an empty command ends the call.
            try {
                jobj = new JSONObject(content);
                command = jobj.optString("cmd");
                if(command == null) return;
                if(command.equals("")) return;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "webToNative: "+e.toString() );
            }

            if(command.equals("login")) {
                Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                startActivity(intent);

            }else if(command.equals("loan")){
                Intent intent = new Intent(WebViewActivity.this, IWantBorrowActivity.class);
                // Without both "des" and "interest" the loan screen opens with no extras;
                // otherwise des, installment and interest are passed, and a missing installment
                // becomes "".
                if(!jobj.has("des") || !jobj.has("interest")) {
                    startActivity(intent);
                    return;
                }
                intent.putExtra("des", jobj.optString("des"));
                intent.putExtra("installment", jobj.optString("installment"));
                intent.putExtra("interest", jobj.optString("interest"));
                startActivity(intent);

            }else if(command.equals("profile")) {
                Intent intent = new Intent(WebViewActivity.this, ProfileActivity.class);
                startActivity(intent);

            }else if(command.equals("shake")) {
                String type = jobj.optString("status");

            }else if(command.equals("share")) {
                String icon = jobj.optString("icon");
                String title = jobj.optString("title");
                String des = jobj.optString("des");
                String share_url = jobj.optString("url");

            }else if(command.equals("back")){
                finish();
            }else if(command.equals("post")){
                String mes = jobj.optString("tag");
                String buy = jobj.optString("buy");
                // The tags "express", "used" and "earn" pick the publish screen; any other tag
                // also opens EarnPublishActivity. Each screen gets "buy".
                if(mes.equals("express")) {
                    Intent intent = new Intent(WebViewActivity.this, ExpressPublishActivity.class);
                    intent.putExtra("buy", buy);
                    startActivity(intent);
                    return;
                }

                if(mes.equals("used")) {
                    Intent intent = new Intent(WebViewActivity.this, SHandPublishActivity.class);
                    intent.putExtra("buy", buy);
                    startActivity(intent);
                    return;
                }

                if(mes.equals("earn")) {
                    Intent intent = new Intent(WebViewActivity.this, EarnPublishActivity.class);
                    intent.putExtra("buy", buy);
                    startActivity(intent);
                    return;
                }

                Intent intent = new Intent(WebViewActivity.this, EarnPublishActivity.class);
                intent.putExtra("buy", buy);
                startActivity(intent);
                return;
            }else if (command.equals("home")){
                Intent intent = new Intent(WebViewActivity.this, MainActivity.class);
                startActivity(intent);
            }else if(command.equals("buy")){
                // Stores amount, task id and order id for the later payment steps, then starts the
                // chain with pay_order.
                finalPrice = jobj.optString("amount");
                lo_task_id = jobj.optString("task_id");
                orderNO = jobj.optString("order_id");
                getContent("orders/pay_order.json");
            }
        }
    }

    /**
     * orderNO and lo_task_id come from the "buy" command; aliNO is the order number returned by
     * pay_order.
     */
    private String aliNO,orderNO,lo_task_id;

    private String finalPrice;
    @Override
    protected void onRestart() {
        super.onRestart();
        if (SharedData.getInstance().isLogin() && webView != null && isAppHost(webView.getUrl())){
            String user_key = SharedData.getInstance().getString("user_key");
            String uno = SharedData.getInstance().getString("user_uno");
            nativeToWeb("{'key':'"+user_key+"','uno':'"+uno+"'}");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the share SDK so it can finish share flows that passed through
        // another app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Value of msg.what that marks a payment result message.
     */
    private static final int SDK_PAY_FLAG = 1;
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what){
            case SDK_PAY_FLAG:{
                String strRet = (String) msg.obj;
                PayResult payResult = new PayResult(strRet);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    //支付成功
                    showProgressDlg();
                    getContent("orders/",orderNO);

                } else {
                    // “8000”代表支付结果还在等待确认，同样向服务端提交订单
                    if (TextUtils.equals(resultStatus, "8000")) {
                        showProgressDlg();
                        getContent("orders/",orderNO);
                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

                        showToast("支付失败!");

                    }
                }
            }
        }
    }

    public void shareActivityDetail() {
        Intent intent = getIntent();
        String user_id = SharedData.getInstance().getString("user_id");
        String shareContent = "";
        if (intent.hasExtra("ac_des")) {
            shareContent = intent.getStringExtra("ac_des");
        } else {
            shareContent = SharedData.getInstance().getString("share_desc");
        }
        String user_uno = SharedData.getInstance().getString("user_uno");
        String shareIconUrl = intent.getStringExtra("icon_url");
        String shareTitle = intent.getStringExtra("ac_name");
        String shareWebsiteUrl ="";
        String activityUrl = intent.getStringExtra("url");
        String separator = (activityUrl != null && activityUrl.contains("?")) ? "&" : "?";
        shareWebsiteUrl = activityUrl + separator + "user_id=" + user_id+"&uno="+user_uno+"&t=s";
        // The share image is a screenshot of this screen, saved to a file and decoded back into a
        // bitmap.
        String imgPath= ImageTool.saveCamera(AndroidTool.myShot(this),false);
        UMImage localImg = new UMImage(this, BitmapFactory.decodeFile(imgPath));
        shareUtil.shareConfig(shareContent, shareIconUrl, shareTitle, localImg, shareWebsiteUrl, umShareListener);
    }

    /**
     * 推送活动分享
     */
    public void sharePushActivity(JSONObject node, String url){
        try {
            String shareContent = "";
            String shareIconUrl = "";
            String shareTitle = "";
            shareIconUrl = SharedData.getInstance().getString("share_icon_url");
            JSONObject param = node.getJSONObject("data").getJSONObject("activity");
            String user_id = SharedData.getInstance().getString("user_id");
            String user_uno = SharedData.getInstance().getString("user_uno");
            String shareWebsiteUrl="";
            String separator = url.contains("?") ? "&" : "?";
            if(url.contains("http")) {
                shareWebsiteUrl = url + separator + "user_id=" + user_id + "&uno=" + user_uno + "&t=s";
            }else {
                shareWebsiteUrl = "https://www.app-host.example/api/v1/" + url + separator + "user_id=" + user_id + "&uno=" + user_uno + "&t=s";
            }
            if (param.has("icon_url") && param.getString("icon_url")!=null){
                shareIconUrl = param.getString("icon_url");
                Log.e("+++++", shareIconUrl);
            }
            Log.e(TAG, shareWebsiteUrl);
            if (param.has("name")){
                if (param.getString("name").isEmpty()){
                    shareTitle = SharedData.getInstance().getString("share_name");
                }else {
                    shareTitle = param.getString("name");
                }
            }
            if (param.has("description")){
                if (param.getString("description").isEmpty()){
                    shareContent = SharedData.getInstance().getString("share_desc");
                }else {
                    shareContent = param.getString("description");
                }
            }
            String imgPath= ImageTool.saveCamera(AndroidTool.myShot(this),false);
            UMImage localImg = new UMImage(this, BitmapFactory.decodeFile(imgPath));
            shareUtil.shareConfig(shareContent, shareIconUrl, shareTitle, localImg, shareWebsiteUrl, umShareListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 任务评论输入框: a comment on the task "taskComment2", or a reply to the comment "taskComment".
     */
    public void showKeyset(String name, final String id, String fromUserNickname) {
        final EditText input = new EditText(this);
        if (fromUserNickname != null) {
            input.setHint("回复" + fromUserNickname);
        }
        // Any name other than "taskComment2" uses the reply path, and id then counts as a comment
        // id. Empty input sends nothing.
        final String path = name.equals("taskComment2") ? "taskcomments.json" : "taskcomments/reply.json";
        new AlertDialog.Builder(this).setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (input.getText().length() > 0) {
                            getContent(path, input.getText().toString(), id);
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Shares the activity page that the hybrid page hands over in its node.
     */
    public void shareGirlDay(JSONObject shareNode, String shareUrl) {
        // Missing node fields become empty strings through optString; this call passes no
        // screenshot image.
        shareUtil.shareConfig(shareNode.optString("description"), shareNode.optString("icon_url"),
                shareNode.optString("name"), shareUrl, umShareListener);
    }
}
