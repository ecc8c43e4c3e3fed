package com.elberex.assist;

import android.os.Bundle;
import android.widget.TextView;

/**
 * The opened red packet: shows the coupon amount passed as "menoy".
 */
public class RedpacketActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpacket);
		setStatusBarColor(R.color.topbar_bg);
		setTopbarTitle("红包", null);
		setTopbarLeftBackBtn();
		((TextView) findViewById(R.id.redpacket_money_text)).setText(getIntent().getStringExtra("menoy") + "元");
	}
}
