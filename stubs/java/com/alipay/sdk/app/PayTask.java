// Stands in for the Alipay SDK's PayTask. No payment can be made here: the pay call answers as a cancelled payment
// (6001). Only test code sets testPaid, to have it answer as paid (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public static boolean testPaid;

	/** The real SDK shows its pay screen over this activity. */
	public PayTask(Activity activity) {
	}

	/** Blocks in the real SDK until the payment ends, so it is called off the main thread. */
	public String pay(String orderInfo, boolean showPayLoading) {
		if (testPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
