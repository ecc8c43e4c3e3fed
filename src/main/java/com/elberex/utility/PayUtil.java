package com.elberex.utility;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through Alipay. The result string goes to the given handler as a message whose what is SDK_PAY_FLAG;
 * com.alipay.PayResult reads it.
 */
public class PayUtil {

	public static final int SDK_PAY_FLAG = 1;

	/**
	 * The pay call blocks until the payment ends, so it runs on a thread of its own.
	 */
	public void doPay(final Activity activity, final Handler handler, String orderNo, String amount) {
		final String orderInfo = "out_trade_no=\"" + orderNo + "\"&total_fee=\"" + amount + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}).start();
	}
}
