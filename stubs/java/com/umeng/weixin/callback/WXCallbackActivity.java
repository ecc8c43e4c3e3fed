// Stands in for Umeng's WeChat callback activity, which WeChat opens after a share or sign-in. WeChat is not on this
// device; if the activity is opened, it has nothing to hand on and closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
