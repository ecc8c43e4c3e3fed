// Stands in for the Alipay SDK's PayTask. No payment can be made here: the pay call answers as a cancelled payment
// (6001). Only test code may set testPayer, to answer in the payment provider's place.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** Answers a pay call in the provider's place; set by tests only. */
	public interface Payer {
		String pay(String orderInfo);
	}

	public static Payer testPayer;

	/** The real SDK shows its pay screen over this activity. */
	public PayTask(Activity activity) {
	}

	/** Blocks in the real SDK until the payment ends, so it is called off the main thread. */
	public String pay(String orderInfo, boolean showPayLoading) {
		if (testPayer != null) {
			return testPayer.pay(orderInfo);
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
