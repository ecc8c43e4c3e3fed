package com.elberex.assist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elberex.bean.BackpackBean;
import com.elberex.bean.CouponBean;
import com.elberex.utility.SharedData;
import com.elberex.value.BalanceValue;
import com.elberex.value.BorrowDetailValue;
import com.elberex.utility.WebTool;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet and settings jobs, driven through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @Test
    public void withdrawToAlipay() throws Exception {
        JSONObject user = Backend.loggedIn(Backend.newPhone(), "secret1");
        topUp(user, "100");
        setPayPwd("123456");
        bindAlipay("13800138000");

        WithDrawActivity screen = withdraw("100.00", "60", "123456");
        assertEquals("提现成功,等待受理", toast());
        assertTrue(screen.isFinishing());
        JSONObject wallet = wallet(user);
        assertEquals("40.00", wallet.getJSONObject("wallet").getString("balance"));
        JSONObject out = wallet.getJSONArray("payments").getJSONObject(0);
        assertEquals("out 60.00 提现支付宝", out.getString("cash_flow") + " " + out.getString("amount") + " "
                + out.getString("payment_name"));
    }

    @Test
    public void withdrawalRefusals() throws Exception {
        JSONObject user = Backend.loggedIn(Backend.newPhone(), "secret1");
        topUp(user, "80");
        setPayPwd("123456");
        bindAlipay("13800138000");

        WithDrawActivity screen = Robolectric.buildActivity(WithDrawActivity.class,
                new Intent().putExtra("balance", "80.00")).setup().get();
        for (String[] c : new String[][]{{"", "请输入金额"}, {"0", "请输入正确金额"}, {".", "请输入正确金额"},
                {"90", "账户余额不足，无法完成提现"}, {"30", "金额小于50不能提现"}}) {
            type(screen, R.id.withdraw_amount, c[0]);
            screen.findViewById(R.id.btn_next).performClick();
            assertEquals(c[1], toast());
        }
        // A wrong password clears the keypad and says so; the balance stays.
        withdrawIn(screen, "60", "654321");
        TextView said = (TextView) popup().getContentView().findViewById(R.id.text);
        assertEquals("提现密码错误，请重新输入", said.getText().toString());
        assertFalse(popup().getContentView().findViewById(R.id.point_one).isShown());
        assertFalse(screen.isFinishing());
        // The screen's balance is the one it was opened with; the stand-in checks the real one.
        withdraw("500.00", "100", "123456");
        assertEquals("账户余额不足，无法完成提现", toast());
        assertEquals("80.00", wallet(user).getJSONObject("wallet").getString("balance"));
    }

    @Test
    public void balanceAndHistory() throws Exception {
        JSONObject user = Backend.loggedIn(Backend.newPhone(), "secret1");
        BalanceActivity empty = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        settle();
        assertEquals("0.00元", text(empty, R.id.balance_prica_text));
        // Withdrawing needs a withdrawal password, then a bound Alipay account.
        empty.findViewById(R.id.balance_withdrawal_text).performClick();
        assertEquals("设置提现密码", dialogText());

        topUp(user, "100");
        setPayPwd("123456");
        BalanceActivity screen = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        settle();
        assertEquals("100.00元", text(screen, R.id.balance_prica_text));
        ListView list = screen.findViewById(R.id.swipe_target);
        BalanceValue row = (BalanceValue) list.getAdapter().getItem(1);
        assertEquals("+100.00 支付宝充值", row.getAmount() + " " + row.getPayment_name());
        screen.findViewById(R.id.balance_withdrawal_text).performClick();
        assertEquals("未绑定支付宝，请去个人信息绑定支付宝", dialogText());

        bindAlipay("13800138000");
        BalanceActivity bound = Robolectric.buildActivity(BalanceActivity.class).setup().get();
        settle();
        bound.findViewById(R.id.balance_withdrawal_text).performClick();
        Intent next = shadowOf(bound).getNextStartedActivity();
        assertEquals(WithDrawActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100.00", next.getStringExtra("balance"));
    }

    @Test
    public void bindAlipayAccount() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        BindingAlipayActivity bad = bindAlipayOn("张三", "zhangsan@example.com", "1234");
        assertEquals("身份证号格式不正确", toast());
        assertFalse(bad.isFinishing());

        BindingAlipayActivity screen = bindAlipayOn("张三", "zhangsan@example.com", "11010119900307123X");
        assertEquals("支付宝绑定成功", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("zhangsan@example.com", shadowOf(screen).getResultIntent().getStringExtra("content"));
        assertTrue(SharedData.getInstance().getBooleanDefValueFalse("ali_bind"));
    }

    @Test
    public void coupons() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        CouponActivity screen = Robolectric.buildActivity(CouponActivity.class).setup().get();
        settle();
        ListView list = screen.findViewById(R.id.coupon_listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("新人红包", ((CouponBean) list.getAdapter().getItem(0)).getName());

        screen.findViewById(R.id.topbar_right_btn).performClick();
        CouponOverDueListActivity history = Robolectric.buildActivity(CouponOverDueListActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        settle();
        CouponBean past = (CouponBean) ((ListView) history.findViewById(R.id.listView)).getAdapter().getItem(0);
        assertEquals("开学季红包", past.getName());
        assertEquals("overdue", past.getStatus());
    }

    @Test
    public void backpackCards() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        BackpackActivity screen = Robolectric.buildActivity(BackpackActivity.class).setup().get();
        settle();
        ListView list = screen.findViewById(R.id.lv);
        assertEquals(6, rows(list));
        click(list, row(list, "抽奖卡"));
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("https://www.app-host.example/activities/lottery.html?id=2", page.getStringExtra("url"));
        assertEquals("2", page.getStringExtra("activity_id"));

        click(list, row(list, "积分卡"));
        settle();
        assertEquals("使用成功", toast());
        assertEquals(5, rows(list));
        BackpackOverdueActivity history = Robolectric.buildActivity(BackpackOverdueActivity.class).setup().get();
        settle();
        ListView past = history.findViewById(R.id.lv);
        assertEquals(2, rows(past));
        BackpackBean overdue = (BackpackBean) past.getAdapter().getItem(0), used = (BackpackBean) past.getAdapter().getItem(1);
        assertEquals("开学季红包 overdue", overdue.getName() + " " + overdue.getStatus());
        assertEquals("积分卡 used", used.getName() + " " + used.getStatus());
    }

    @Test
    public void borrowAndRepay() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        org.robolectric.android.controller.ActivityController<IborrowActivity> mine =
                Robolectric.buildActivity(IborrowActivity.class).setup();
        IborrowActivity screen = mine.get();
        settle();
        assertEquals("2000.00", text(screen, R.id.iborrow_canborrowlines_text));
        screen.findViewById(R.id.iborrow_borrow_money_linear).performClick();
        IWantBorrowActivity form = Robolectric.buildActivity(IWantBorrowActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        type(form, R.id.borrow_money_edit, "1200");
        type(form, R.id.borrow_period_edit, "3");
        type(form, R.id.borrow_title_edit, "买电脑");
        form.findViewById(R.id.borrow_submit_btn).performClick();
        settle();
        assertEquals("借款申请已提交", toast());
        assertTrue(form.isFinishing());

        mine.pause().resume();
        settle();
        assertEquals("800.00", text(screen, R.id.iborrow_canborrowlines_text));
        ListView list = screen.findViewById(R.id.swipe_target);
        click(list, 1);
        Intent repay = shadowOf(screen).getNextStartedActivity();
        assertEquals("412.00", repay.getStringExtra("borrMoney"));
        AlsoMoneyActivity instalments = Robolectric.buildActivity(AlsoMoneyActivity.class, repay).setup().get();
        settle();
        assertEquals("1200.00", text(instalments, R.id.tv_repay_money));
        RepaymentActivity pay = Robolectric.buildActivity(RepaymentActivity.class, repay).setup().get();
        pay.findViewById(R.id.repay_submit_btn).performClick();
        Backend.settle(3000);
        assertEquals("支付失败!", toast());
        BorrowDetailActivity due = Robolectric.buildActivity(BorrowDetailActivity.class).setup().get();
        settle();
        assertEquals("0.00", text(due, R.id.bd_yhje_text));
        try {
            com.alipay.sdk.app.PayTask.testPayer = Backend.PAID;
            pay.findViewById(R.id.repay_submit_btn).performClick();
            Backend.settle(3000);
        } finally {
            com.alipay.sdk.app.PayTask.testPayer = null;
        }
        assertEquals("还款成功", toast());

        BorrowDetailActivity all = Robolectric.buildActivity(BorrowDetailActivity.class).setup().get();
        settle();
        assertEquals("1200.00", text(all, R.id.bd_jkje_text));
        assertEquals("412.00", text(all, R.id.bd_yhje_text));
        ListView rows = all.findViewById(R.id.swipe_target);
        click(rows, 0);
        BorrowDetailsActivity one = Robolectric.buildActivity(BorrowDetailsActivity.class,
                shadowOf(all).getNextStartedActivity()).setup().get();
        settle();
        assertEquals("824.00", text(one, R.id.borrowdetails_money1_text));
        ListView plan = one.findViewById(R.id.swipe_target);
        assertEquals(3, plan.getAdapter().getCount());
        assertEquals("还款结束", ((BorrowDetailValue) plan.getAdapter().getItem(0)).getStatus());
        assertEquals("去还款", ((BorrowDetailValue) plan.getAdapter().getItem(1)).getStatus());
    }

    @Test
    public void borrowingHelpScreen() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        BorrowingDetailsActivity help = Robolectric.buildActivity(BorrowingDetailsActivity.class).setup().get();
        assertEquals(6, ((android.widget.ExpandableListView) help.findViewById(R.id.borrowing_exlistview))
                .getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void payOrderWithCouponAndAlipay() throws Exception {
        JSONObject owner = Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject taker = Backend.loggedIn(Backend.newPhone(), "secret1");
        String task = publish(owner, "20");
        as(taker);
        topUp(taker, "5");
        String seized = WebTool.put(Backend.API + "users/" + owner.getString("id") + "/tasks/" + task + ".json?id=" + task
                + "&user_id=" + owner.getString("id") + "&lat=&lng=&task_action=seize&action_user_id=" + taker.getString("id"));
        assertEquals(seized, 0, new JSONObject(seized).getInt("code"));

        as(owner);
        ConfirmOrderActivity order = Robolectric.buildActivity(ConfirmOrderActivity.class,
                new Intent().putExtra("task_id", task)).setup().get();
        settle();
        assertEquals("余额:0.00元", text(order, R.id.tv_balance));
        assertEquals("3.00元", text(order, R.id.tv_coupon_price));
        assertEquals("17.00", text(order, R.id.tv_payment));
        order.findViewById(R.id.re04).performClick();
        Intent chooser = shadowOf(order).getNextStartedActivity();
        CouponUsefulListActivity choose = Robolectric.buildActivity(CouponUsefulListActivity.class, chooser).setup().get();
        click((ListView) choose.findViewById(R.id.listView), 0);
        assertEquals(15, shadowOf(choose).getResultCode());
        shadowOf(order).receiveResult(chooser, 15, shadowOf(choose).getResultIntent());
        assertEquals("17.00元", text(order, R.id.tv_payment));

        order.findViewById(R.id.btn_ali).performClick();
        payIn(order);
        assertEquals("支付失败!", toast());
        try {
            com.alipay.sdk.app.PayTask.testPayer = Backend.PAID;
            payIn(order);
        } finally {
            com.alipay.sdk.app.PayTask.testPayer = null;
        }
        assertEquals("支付成功", dialogText());
        assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
        JSONObject wallet = wallet(owner);
        assertEquals("0.00", wallet.getJSONObject("wallet").getString("balance"));
        assertEquals("任务付款 -17.00", wallet.getJSONArray("payments").getJSONObject(0).getString("payment_name")
                + " -" + wallet.getJSONArray("payments").getJSONObject(0).getString("amount"));

        CouponOverDueListActivity history = Robolectric.buildActivity(CouponOverDueListActivity.class).setup().get();
        settle();
        CouponBean used = (CouponBean) ((ListView) history.findViewById(R.id.listView)).getAdapter().getItem(0);
        assertEquals("新人红包 used", used.getName() + " " + used.getStatus());
    }

    @Test
    public void settings() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        java.io.File cached = new java.io.File(com.elberex.utility.AndroidTool.GetImageCacheDir(), "a.jpg");
        assertTrue(cached.createNewFile());
        screen.findViewById(R.id.setting_clean_linear).performClick();
        settle();
        assertEquals("清除完毕!", toast());
        assertFalse(cached.exists());

        screen.findViewById(R.id.setting_about_linear).performClick();
        assertTrue(Backend.page(shadowOf(screen).getNextStartedActivity()).contains("<h1>关于助手</h1>"));
        screen.findViewById(R.id.setting_contact_linear).performClick();
        assertTrue(Backend.page(shadowOf(screen).getNextStartedActivity()).contains("<h1>联系我们</h1>"));

        screen.findViewById(R.id.setting_address_linear).performClick();
        AddressManagerActivity address = Robolectric.buildActivity(AddressManagerActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        address.findViewById(R.id.address_change_btn).performClick();
        Intent map = shadowOf(address).getNextStartedActivity();
        shadowOf(address).receiveResult(map, Activity.RESULT_OK, new Intent().putExtra("poiName", "图书馆")
                .putExtra("latitude", "30.5").putExtra("longitude", "114.3"));
        settle();
        assertEquals("图书馆", text(address, R.id.address_text));

        screen.findViewById(R.id.setting_logout_linear).performClick();
        assertFalse(SharedData.getInstance().isLogin());
        assertEquals(HomePageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedback() throws Exception {
        OpinionActivity screen = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        opinion(screen, "界面", " ", "13800138000");
        assertEquals("所有信息不能为空", toast());
        opinion(screen, "界面", "字太小", "13800");
        assertEquals("请填写正确的手机号或者邮箱", toast());
        opinion(screen, "界面", "字太小", "me@example.com");
        settle();
        assertEquals("谢谢您的反馈意见", toast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void webPageAndItsActions() throws Exception {
        JSONObject owner = Backend.loggedIn(Backend.newPhone(), "secret1");
        JSONObject taker = Backend.loggedIn(Backend.newPhone(), "secret1");
        String task = publish(owner, "5");
        as(taker);
        topUp(taker, "2");
        WebTool.put(Backend.API + "users/" + owner.getString("id") + "/tasks/" + task + ".json?task_action=seize&action_user_id="
                + taker.getString("id"));
        as(owner);
        HashMap<String, String> form = new HashMap<>();
        form.put("order[task_id]", task);
        String order = new JSONObject(WebTool.post(Backend.API + "orders.json", form)).getJSONObject("data")
                .getJSONObject("order").getString("order_no");
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "about.html?").putExtra("title", "关于")).setup().get();
        android.webkit.WebView web = screen.findViewById(R.id.web);
        SharedData data = SharedData.getInstance();
        assertEquals("https://www.app-host.example/about.html?uno=" + data.getString("user_uno") + "&key="
                + data.getString("user_key"), shadowOf(web).getLastLoadedUrl());

        WebViewActivity.JsInteration js = (WebViewActivity.JsInteration) shadowOf(web).getJavascriptInterface("android");
        js.webToNative("{\"cmd\":\"loan\",\"des\":\"买书\",\"installment\":\"3\",\"interest\":\"1%\"}");
        Intent loan = shadowOf(screen).getNextStartedActivity();
        assertEquals(IWantBorrowActivity.class.getName(), loan.getComponent().getClassName());
        assertEquals("买书", loan.getStringExtra("des"));
        String buy = "{\"cmd\":\"buy\",\"amount\":\"5.00\",\"task_id\":\"" + task + "\",\"order_id\":\"" + order + "\"}";
        js.webToNative(buy);
        settle();
        assertEquals("支付失败!", toast());
        try {
            com.alipay.sdk.app.PayTask.testPayer = Backend.PAID;
            js.webToNative(buy);
            Backend.settle(3000);
        } finally {
            com.alipay.sdk.app.PayTask.testPayer = null;
        }
        assertEquals("javascript:nativeToWeb({'mes':{'type':'pay','code':0,'des':'支付成功'}})", shadowOf(web).getLastLoadedUrl());
        js.webToNative("{\"cmd\":\"back\"}");
        assertTrue(screen.isFinishing());
    }

    // ---- helpers

    /** Tops the wallet up through Alipay: the top-up order, then Alipay's notice that it was paid. */
    private static void topUp(JSONObject user, String amount) throws Exception {
        HashMap<String, String> form = new HashMap<>();
        form.put("user_id", user.getString("id"));
        form.put("amount", amount);
        JSONObject order = new JSONObject(WebTool.post(Backend.API + "orders/pay_order.json", form))
                .getJSONObject("data").getJSONObject("order");
        HashMap<String, String> notice = new HashMap<>();
        notice.put("out_trade_no", order.getString("order_no"));
        notice.put("trade_status", "TRADE_SUCCESS");
        WebTool.post(Backend.API + "orders/notify.json", notice);
    }

    private static void setPayPwd(String pwd) throws Exception {
        String ok = WebTool.put(Backend.API + "users/resetpaypwd.json?user[pay_pwd]=" + pwd + "&user[pay_pwd_confirm]=" + pwd);
        assertTrue(ok, new JSONObject(ok).getJSONObject("data").getBoolean("response"));
    }

    private static void bindAlipay(String account) throws Exception {
        bindAlipayOn("张三", account, "11010119900307123X");
        assertEquals("支付宝绑定成功", toast());
    }

    private static BindingAlipayActivity bindAlipayOn(String name, String account, String idCard) throws Exception {
        BindingAlipayActivity screen = Robolectric.buildActivity(BindingAlipayActivity.class).setup().get();
        type(screen, R.id.name_edit, name);
        type(screen, R.id.alipay_edit, account);
        type(screen, R.id.id_number_edit, idCard);
        screen.findViewById(R.id.binding_btn).performClick();
        settle();
        return screen;
    }

    private static WithDrawActivity withdraw(String balance, String amount, String pwd) throws Exception {
        WithDrawActivity screen = Robolectric.buildActivity(WithDrawActivity.class,
                new Intent().putExtra("balance", balance)).setup().get();
        withdrawIn(screen, amount, pwd);
        return screen;
    }

    /** Types the amount, confirms the fee, then taps the password on the keypad, which sends it. */
    private static void withdrawIn(WithDrawActivity screen, String amount, String pwd) throws Exception {
        type(screen, R.id.withdraw_amount, amount);
        screen.findViewById(R.id.btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        View keypad = popup().getContentView();
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9};
        for (char c : pwd.toCharArray()) keypad.findViewById(keys[c - '0']).performClick();
        settle();
    }

    private static void opinion(OpinionActivity screen, String title, String content, String contact) {
        type(screen, R.id.opinion_title_edit, title);
        type(screen, R.id.opinion_content_edit, content);
        type(screen, R.id.opinion_phone_edit, contact);
        screen.findViewById(R.id.opinion_submit_btn).performClick();
    }

    /** Confirms the pay dialog and lets the order, Alipay and the payment run. */
    private static void payIn(ConfirmOrderActivity order) throws Exception {
        order.findViewById(R.id.btn_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok_btn).performClick();
        Backend.settle(3000);
    }

    /** A buy task of the user, published as the publish screens send it. */
    private static String publish(JSONObject owner, String price) throws Exception {
        as(owner);
        HashMap<String, String> form = new HashMap<>();
        form.put("task[name]", "帮取快递");
        form.put("task[price]", price);
        form.put("task[addr]", "南门快递点");
        form.put("task[addr_memo]", "");
        form.put("task[begin_at]", String.valueOf(System.currentTimeMillis() / 1000 + 3600));
        form.put("task[task_type]", "buy");
        form.put("tag", "快递");
        String out = WebTool.post(Backend.API + "users/" + owner.getString("id") + "/tasks.json", form);
        return new JSONObject(out).getJSONObject("data").getJSONObject("task").getString("id");
    }

    /** Makes the user the logged-in one, as logging in does. */
    private static void as(JSONObject user) throws Exception {
        SharedData.getInstance().setUserData(user, true);
        SharedData.getInstance().setWalletData(user.getJSONObject("wallet"));
    }

    /** The rows of a list without its header and footer. */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list position of the backpack row with that name (the list's header is position 0). */
    private static int row(ListView list, String name) {
        for (int i = 1; i <= rows(list); i++) {
            if (name.equals(((BackpackBean) list.getAdapter().getItem(i)).getName())) return i;
        }
        throw new AssertionError("no row " + name);
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static JSONObject wallet(JSONObject user) throws Exception {
        String id = user.getJSONObject("wallet").getString("id");
        return new JSONObject(WebTool.getResponseString(Backend.API + "wallets/" + id + "/payments.json", null))
                .getJSONObject("data");
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.alert_message_text)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void settle() throws InterruptedException {
        Backend.settle(1500);
    }
}
