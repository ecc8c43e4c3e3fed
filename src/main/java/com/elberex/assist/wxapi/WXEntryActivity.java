/*
 * Gives the WeChat SDK the entry activity it looks for in the app's wxapi package; all handling is
 * inherited from Umeng's callback activity.
 */
package com.elberex.assist.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
