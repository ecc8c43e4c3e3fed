package com.elberex.assist;

import android.os.Looper;
import android.widget.TextView;

import com.elberex.utility.SharedData;
import com.elberex.utility.WebTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import cn.jpush.android.api.JPushInterface;
import swipetoloadlayout.SwipeToLoadLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The request path every screen rests on, through the balance screen: BaseActivity.getContent and
 * the cache variants -> TaskManager -> taskWorking off the main thread -> taskComplete on it ->
 * AndroidTool.respeons, which logs out when the server refuses the login.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPathTest {

    /** The balance screen, noting the threads its two callbacks run on. */
    public static class WatchedBalance extends BalanceActivity {
        volatile Thread worker, completer;

        @Override
        public String taskWorking(String[] params) {
            worker = Thread.currentThread();
            return super.taskWorking(params);
        }

        @Override
        public void taskComplete(String data, String[] params) {
            completer = Thread.currentThread();
            super.taskComplete(data, params);
        }
    }

    @Test
    public void requestsRunOffTheMainThreadAndOnlyAcceptedAnswersAreCached() throws Exception {
        JSONObject user = Backend.loggedIn(Backend.newPhone(), "abc123");
        ActivityController<WatchedBalance> screen = Robolectric.buildActivity(WatchedBalance.class).setup();
        WatchedBalance a = screen.get();
        Backend.settle(1500);
        Thread main = Looper.getMainLooper().getThread();
        assertNotSame(main, a.worker);
        assertSame(main, a.completer);
        TextView balance = (TextView) a.findViewById(R.id.balance_prica_text);
        assertEquals("0.00元", balance.getText().toString());

        // A pull refreshes through updateCacheRefresh; then the login goes stale and a pull is refused.
        SwipeToLoadLayout pull = (SwipeToLoadLayout) a.findViewById(R.id.swipeToLoadLayout);
        pull.setRefreshing(true);
        Backend.settle(1500);
        SharedData.getInstance().set("token", "stale-token");
        pull.setRefreshing(true);
        Backend.settle(1500);
        assertEquals("用户认证失败", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SharedData.getInstance().isLogin());

        // Logged in again, the return to the screen reads the cache (getCacheRefresh): the refusal
        // was not kept, so it shows the balance instead of logging out once more.
        SharedData.getInstance().setUserData(user, true);
        balance.setText("");
        screen.pause().stop().restart().start().resume();
        Backend.settle(1500);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(SharedData.getInstance().isLogin());
        assertEquals("0.00元", balance.getText().toString());
    }

    /** The old tabbed screen hands the push registration id to the server through WebTool.put with a form. */
    @Test
    public void oldMainScreenSendsItsDeviceToken() throws Exception {
        String phone = Backend.newPhone();
        Backend.loggedIn(phone, "abc123");
        SharedData.getInstance().set("device_token", "");
        MainTabActivity a = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        Backend.settle(1500);
        HashMap<String, String> form = new HashMap<>();
        form.put("user[phone]", phone);
        form.put("user[password]", "abc123");
        JSONObject me = new JSONObject(WebTool.post(Backend.API + "users/sign_in.json", form))
                .getJSONObject("data").getJSONObject("user");
        assertEquals(JPushInterface.getRegistrationID(a), me.getString("device_token"));
    }
}
