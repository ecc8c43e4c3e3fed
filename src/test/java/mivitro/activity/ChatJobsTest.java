package mivitro.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.elberex.adapter.PlaceholderAdapter;
import com.elberex.assist.Backend;
import com.elberex.assist.ConfirmOrderActivity;
import com.elberex.assist.FriendsActivity;
import com.elberex.assist.MainActivity;
import com.elberex.assist.MessageActivity;
import com.elberex.assist.R;
import com.elberex.assist.ReMarkActivity;
import com.elberex.utility.SharedData;
import com.elberex.utility.WebTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import mivitro.sample.LoginSampleHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat jobs: friends, the chat login, a chat with its unread count, the conversation list. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    static final String API = "https://www.api-service.example/api/v1/";

    @Test
    public void chatWithFriend() throws Exception {
        JSONObject friend = Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject me = Backend.loggedIn(Backend.newPhone(), "secret1");
        String friendName = friend.getString("name"), myName = me.getString("name");
        // I followed the friend on the friend's page.
        HashMap<String, String> form = new HashMap<>();
        form.put("follower_id", me.getString("id"));
        form.put("following_id", friend.getString("id"));
        assertEquals(0, new JSONObject(WebTool.post(API + "follows.json ", form)).getInt("code"));

        // The main screen logs into chat with the name and password the login stored.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.settle(1500);
        assertEquals(myName, LoginSampleHelper.getInstance().getIMKit().getIMCore().getLoginUserId());

        main.findViewById(R.id.personalpage_friends).performClick();
        FriendsActivity friends = Robolectric.buildActivity(FriendsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.settle(1500);
        RecyclerView list = (RecyclerView) friends.findViewById(R.id.swipe_target);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent open = shadowOf(friends).getNextStartedActivity();
        assertEquals(friendName, open.getStringExtra("user_id"));

        ActivityController<ChatActivity> opened = Robolectric.buildActivity(ChatActivity.class, open).setup();
        ChatActivity chat = opened.get();
        send(chat, "你好");
        YWConversation theirs = YWAPI.createIMCore(friendName, null).getConversationService()
                .getConversationByUserId(myName, null);
        assertEquals(1, theirs.getUnreadCount());
        assertEquals("你好", theirs.getMessages().get(0).getMessageBody().getContent());
        assertEquals(1, shown(chat).getCount());
        send(chat, "77");
        assertEquals("77", theirs.getMessages().get(1).getMessageBody().getContent());

        // Clear history: the trash button asks first; my side is emptied, the friend keeps the message.
        chat.findViewById(R.id.topbar_right_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        assertEquals(0, shown(chat).getCount());
        assertEquals(2, theirs.getMessages().size());
        opened.pause().stop().destroy();

        // The friend answers: the main screen's message dot shows, the conversation list counts it.
        theirs.getMessageSender().sendMessage(YWMessageChannel.createTextMessage("在的"), 120, null);
        Backend.settle(300);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_message_text).getVisibility());
        main.findViewById(R.id.personalpage_message).performClick();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.settle(300);
        ListView rows = (ListView) messages.findViewById(android.R.id.list);
        assertEquals(friendName + " (1)\n在的", rows.getAdapter().getItem(0));

        // A long press on the friend unfollows them.
        list.getChildAt(0).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        Backend.settle(1000);
        assertEquals("取消好友关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(list.getAdapter() instanceof PlaceholderAdapter);
        assertEquals("[]", new JSONObject(WebTool.getResponseString(API + "users/" + me.getString("id")
                + "/friends.json", null)).getJSONObject("data").getJSONArray("friends").toString());
    }

    @Test
    public void taskChat() throws Exception {
        JSONObject owner = Backend.loggedIn(Backend.newPhone(), "secret1");
        HashMap<String, String> form = new HashMap<>();
        form.put("task[name]", "旧台灯");
        form.put("task[price]", "3");
        form.put("task[addr]", "东区宿舍");
        form.put("task[begin_at]", String.valueOf(System.currentTimeMillis() / 1000 + 7200));
        form.put("task[task_type]", "sell");
        form.put("tag", "二手");
        String taskId = data(WebTool.post(API + "users/" + owner.getString("id") + "/tasks.json", form))
                .getJSONObject("task").getString("id");
        JSONObject taker = Backend.loggedIn(Backend.newPhone(), "secret1");
        String ownerName = owner.getString("name"), takerName = taker.getString("name");
        String act = API + "users/" + owner.getString("id") + "/tasks/" + taskId + ".json?action_user_id="
                + taker.getString("id") + "&task_action=";
        data(WebTool.put(act + "seize"));

        // TaskDetail > 聊聊 with no group yet: the chat gets both names and the task.
        LoginSampleHelper.getInstance().initIMKit(takerName, LoginSampleHelper.APP_KEY);
        Intent talk = new Intent().putExtra("employee_name", takerName).putExtra("owner_name", ownerName)
                .putExtra("task_id", taskId).putExtra("task_name", "旧台灯");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, talk).setup().get();
        Backend.settle(1000);
        assertEquals("旧台灯", ((TextView) chat.findViewById(R.id.topbar_title_text)).getText().toString());
        assertEquals("3.00元", ((TextView) chat.findViewById(R.id.taskprice)).getText().toString());
        // A sold thing is paid by its taker.
        Button status = (Button) chat.findViewById(R.id.btn);
        assertEquals("付款", status.getText().toString());
        status.performClick();
        Intent pay = shadowOf(chat).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(taskId, pay.getStringExtra("task_id"));

        // The task card goes to the owner, unread.
        chat.findViewById(R.id.task_btn).performClick();
        YWConversation ownerSide = YWAPI.createIMCore(ownerName, null).getConversationService()
                .getConversationByUserId(takerName, null);
        assertEquals(1, ownerSide.getUnreadCount());
        assertEquals("[任务] 旧台灯 3.00元", ownerSide.getMessages().get(0).getMessageBody().getSummary());

        // A group chat for the task (createTribe, which no screen calls yet) is registered with the server.
        chat.createTribe(taskId, "旧台灯", ownerName);
        Backend.settle(800);
        JSONObject conversation = data(WebTool.getResponseString(API + "tasks/" + taskId + ".json", null))
                .getJSONObject("task").getJSONArray("conversations").getJSONObject(0);
        long group = conversation.getLong("group_id");
        assertEquals(group, chat.targeid);

        // Paid (after a top-up), the taker confirms it done in the group chat; the owner is then asked to review the taker.
        HashMap<String, String> topUp = new HashMap<>();
        topUp.put("user_id", taker.getString("id"));
        topUp.put("amount", "3.00");
        HashMap<String, String> paid = new HashMap<>();
        paid.put("out_trade_no", data(WebTool.post(API + "orders/pay_order.json", topUp)).getJSONObject("order").getString("order_no"));
        paid.put("trade_status", "TRADE_SUCCESS");
        data(WebTool.post(API + "orders/notify.json", paid));
        HashMap<String, String> order = new HashMap<>();
        order.put("order[task_id]", taskId);
        String no = data(WebTool.post(API + "orders.json", order)).getJSONObject("order").getString("order_no");
        data(WebTool.put(API + "orders/" + no + ".json?order[source]=suberpay&order[task_id]=" + taskId
                + "&order[user_id]=" + taker.getString("id")));
        ChatActivity takerChat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra(ChatActivity.TARGET_ID, group)).setup().get();
        Backend.settle(1000);
        status = (Button) takerChat.findViewById(R.id.btn);
        assertEquals("确认完成", status.getText().toString());
        status.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        Backend.settle(1000);
        assertEquals("done", data(WebTool.getResponseString(API + "tasks/" + taskId + ".json", null))
                .getJSONObject("task").getString("status"));

        SharedData.getInstance().setUserData(owner, true);
        LoginSampleHelper.getInstance().initIMKit(ownerName, LoginSampleHelper.APP_KEY);
        ChatActivity ownerChat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra(ChatActivity.TARGET_ID, group)).setup().get();
        Backend.settle(1000);
        status = (Button) ownerChat.findViewById(R.id.btn);
        assertEquals("去点评", status.getText().toString());
        status.performClick();
        Intent review = shadowOf(ownerChat).getNextStartedActivity();
        assertEquals(ReMarkActivity.class.getName(), review.getComponent().getClassName());
        assertEquals(taker.getString("id"), review.getStringExtra("target_user_id"));
        assertEquals(taskId, review.getStringExtra("task_id"));
        assertEquals("3.00", review.getStringExtra("task_price"));
    }

    /** The envelope's data; fails on any other code. */
    private static JSONObject data(String reply) throws Exception {
        JSONObject o = new JSONObject(reply);
        assertEquals(reply, 0, o.getInt("code"));
        return o.optJSONObject("data");
    }

    /** The chat screen of the IM kit: the message list above a bar with the input and the send button. */
    private static ViewGroup chatScreen(ChatActivity chat) {
        return (ViewGroup) ((ViewGroup) chat.findViewById(R.id.wx_chat_container)).getChildAt(0);
    }

    private static void send(ChatActivity chat, String text) {
        ViewGroup bar = (ViewGroup) chatScreen(chat).getChildAt(1);
        ((EditText) bar.getChildAt(0)).setText(text);
        bar.getChildAt(1).performClick();
    }

    private static ListView shown(ChatActivity chat) throws Exception {
        Backend.settle(200);
        return (ListView) chatScreen(chat).getChildAt(0);
    }


}
