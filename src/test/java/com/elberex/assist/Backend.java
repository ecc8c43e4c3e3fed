package com.elberex.assist;

import android.content.Intent;
import android.webkit.WebView;

import com.elberex.utility.SharedData;
import com.alipay.sdk.app.PayTask;
import com.elberex.utility.WebTool;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Test helpers around the backend stand-in: fresh users, the SMS outbox, and letting the app's
 * background requests and main looper run.
 */
public class Backend {
    public static final String API = "https://www.api-service.example/api/v1/";
    private static final AtomicInteger serial = new AtomicInteger();

    /** A phone number no test has used yet. */
    public static String newPhone() {
        return String.format("139%04d%04d", (System.nanoTime() / 1000) % 10000, serial.incrementAndGet() % 10000);
    }

    /** Asks the stand-in for a code and reads it from its SMS outbox, as the phone's owner would. */
    public static String smsCode(String phone) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("phone", phone);
        WebTool.post(API + "utilities/sendsms.json", form);
        return lastCode(phone);
    }

    /** The newest code the stand-in's SMS gateway sent to the phone. */
    public static String lastCode(String phone) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stub.sms.outbox")), StandardCharsets.UTF_8);
        for (int i = lines.size() - 1; i >= 0; i--) {
            String[] f = lines.get(i).split(" ");
            if (f[1].equals(phone)) {
                return f[2];
            }
        }
        throw new AssertionError("no SMS to " + phone);
    }

    /** Registers a new user and stores the login as the app's register and log-in screens do. */
    public static JSONObject loggedIn(String phone, String password) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("user[phone]", phone);
        form.put("user[password]", password);
        form.put("user[code]", smsCode(phone));
        JSONObject user = new JSONObject(WebTool.post(API + "users.json", form)).getJSONObject("data").getJSONObject("user");
        SharedData.getInstance().setUserData(user, true);
        SharedData.getInstance().setWalletData(user.getJSONObject("wallet"));
        return user;
    }

    /**
     * Pays as Alipay would when the payer confirms: it first reports the paid order to the merchant's
     * backend (its asynchronous notify), then answers 9000. Tests set it as PayTask.testPayer.
     */
    public static final PayTask.Payer PAID = new PayTask.Payer() {
        public String pay(String orderInfo) {
            Matcher no = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
            HashMap<String, String> notify = new HashMap<>();
            notify.put("trade_status", "TRADE_SUCCESS");
            notify.put("out_trade_no", no.find() ? no.group(1) : "");
            if (WebTool.post("https://www.taskpay.example/api/v1/orders/notify.json", notify) == null) {
                return "resultStatus={6002};memo={网络连接出错};result={}";
            }
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
    };

    /** The page that a WebViewActivity opened with the intent shows, fetched as its web view would. */
    public static String page(Intent opened) throws Exception {
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        String url = Shadows.shadowOf((WebView) screen.findViewById(R.id.web)).getLastLoadedUrl();
        return new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
    }

    /** Lets the main looper and the background requests run for the given time. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
