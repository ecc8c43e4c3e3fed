// Stands in for the Alipay SDK's PayTask. No payment can be made here: the pay call answers as a cancelled payment
// (6001). Only test code sets testPaid, to have it answer as paid (9000); a paid order is then reported to the
// merchant's backend first, as Alipay's asynchronous notify does, so the backend credits it before the app goes on.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

	public static boolean testPaid;
	/** The merchant's notify URL, which the real order string names. */
	static final String NOTIFY_URL = "https://www.taskpay.example/api/v1/orders/notify.json";

	/** The real SDK shows its pay screen over this activity. */
	public PayTask(Activity activity) {
	}

	/** Blocks in the real SDK until the payment ends, so it is called off the main thread. */
	public String pay(String orderInfo, boolean showPayLoading) {
		if (testPaid) {
			Matcher no = Pattern.compile("out_trade_no=\"([^\"]*)\"").matcher(orderInfo);
			try {
				HttpURLConnection con = (HttpURLConnection) new URL(NOTIFY_URL).openConnection();
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = con.getOutputStream()) {
					out.write(("trade_status=TRADE_SUCCESS&out_trade_no="
							+ URLEncoder.encode(no.find() ? no.group(1) : "", "UTF-8")).getBytes("UTF-8"));
				}
				con.getResponseCode();
				con.disconnect();
			} catch (Exception e) {
				return "resultStatus={6002};memo={网络连接出错};result={}";
			}
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
