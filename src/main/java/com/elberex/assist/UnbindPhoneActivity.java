/*
 * Shows the stored phone number with its middle digits masked and lets the user start
 * BindPhoneActivity to change it. When that returns RESULT_OK, the masked number is reread,
 * RESULT_OK is passed back and this screen closes, while onResume and onPause report the page
 * view.
 */
package com.elberex.assist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elberex.utility.AndroidTool;
import com.elberex.utility.SharedData;
import com.umeng.analytics.MobclickAgent;

public class UnbindPhoneActivity extends BaseActivity {
    /**
     * Request code matched in onActivityResult.
     */
    public static final int BINDPHONE = 87;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbindphone);
        setTopbarTitle(R.string.unbindphone, null);
        showTopbarLeftbtn(true);
        setTopbarLeftBackBtn();
        TextView tv = (TextView) findViewById(R.id.phone_tv);
        String phone = SharedData.getInstance().getString("phone");
        if (phone != null && phone.length() > 0) {
            // Keeps indexes 0-2 and 7-10 and masks 3-6, so abcdefghijk becomes abc****hijk; a
            // missing or empty number leaves the label as it is.
            phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
            tv.setText(phone);
        }
        View v = findViewById(R.id.bindphone_v);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(UnbindPhoneActivity.this, BindPhoneActivity.class), BINDPHONE);
                AndroidTool.isAddLine("change_phone");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidTool.isAddTime("phone");
        // The page start here pairs with the page end in onPause under the same name.
        MobclickAgent.onPageStart("phone");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("phone");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == BINDPHONE && resultCode == RESULT_OK) {//绑定手机返回
            TextView tv = (TextView) findViewById(R.id.phone_tv);
            String phone = SharedData.getInstance().getString("phone");
            if (phone != null && phone.length() > 0) {
                phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                tv.setText(phone);
            }
            // Success is passed back to the caller before the screen closes.
            setResult(RESULT_OK);
            finish();
        }
    }
}
