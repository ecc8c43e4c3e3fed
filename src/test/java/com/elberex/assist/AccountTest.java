package com.elberex.assist;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elberex.utility.MD5Tool;
import com.elberex.utility.SharedData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs, driven through their screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Test
    public void logIn() throws Exception {
        String phone = Backend.newPhone();
        JSONObject user = Backend.loggedIn(phone, "secret1");
        SharedData data = SharedData.getInstance();
        data.logout();
        data.set(SharedData._wallet_id, "");

        LoginActivity login = logIn(phone, "secret1");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertTrue(data.isLogin());
        assertEquals(user.getString("id"), data.getString(SharedData._user_id));
        assertEquals(phone, data.getString(SharedData._phone));
        String token = data.getString(SharedData._token);
        assertNotEquals(user.getString("authentication_token"), token);
        assertEquals(user.getString("name"), data.getString(SharedData._chat_name));
        assertEquals(user.getString("name").split("_")[1], data.getString(SharedData._chat_pwd));
        assertEquals(MD5Tool.getMD5(user.getString("num") + token), data.getString(SharedData._user_key));
        assertEquals(user.getJSONObject("wallet").getString("id"), data.getString(SharedData._wallet_id));
    }

    @Test
    public void logInMistakesAndRefusals() throws Exception {
        String phone = Backend.newPhone();
        Backend.loggedIn(phone, "secret1");
        SharedData.getInstance().logout();

        logIn("", "secret1");
        assertEquals("请输入手机号码", toast());
        logIn("12345678901", "secret1");
        assertEquals("请输入正确的手机号码", toast());
        LoginActivity wrong = logIn(phone, "secret2");
        assertEquals("密码错误", toast());
        assertFalse(wrong.isFinishing());
        assertFalse(SharedData.getInstance().isLogin());
        logIn(Backend.newPhone(), "secret1");
        assertEquals("该手机号未注册", toast());
    }

    @Test
    public void register() throws Exception {
        SharedData.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register_text).performClick();
        Intent opened = shadowOf(login).getNextStartedActivity();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, opened).setup().get();
        reg.findViewById(R.id.contract).performClick();
        assertTrue(Backend.page(shadowOf(reg).getNextStartedActivity()).contains("<h1>用户注册协议</h1>"));

        String phone = Backend.newPhone();
        type(reg, R.id.phone_edit, phone);
        reg.findViewById(R.id.code_btn).performClick();
        settle();
        assertFalse(reg.findViewById(R.id.code_btn).isEnabled());
        type(reg, R.id.code_edit, Backend.lastCode(phone));
        type(reg, R.id.pwd_edit, "secret1");
        reg.findViewById(R.id.register_btn).performClick();
        settle();

        assertEquals("注册成功!", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        assertEquals(phone, SharedData.getInstance().getString(SharedData._phone));
        assertTrue(SharedData.getInstance().isLogin());
        shadowOf(login).receiveResult(opened, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerRefusals() throws Exception {
        String taken = Backend.newPhone();
        Backend.loggedIn(taken, "secret1");
        SharedData.getInstance().logout();

        register(taken, Backend.smsCode(taken), "secret1");
        assertEquals("该手机号已注册", toast());
        String phone = Backend.newPhone();
        String code = Backend.smsCode(phone);
        String wrong = code.equals("000000") ? "111111" : "000000";
        RegisterActivity refused = register(phone, wrong, "secret1");
        assertEquals("验证码错误", toast());
        assertFalse(refused.isFinishing());
        assertFalse(SharedData.getInstance().isLogin());
        register(phone, code, "secret 1");
        assertEquals("含有非法字符", toast());
    }

    @Test
    public void changeLoginPassword() throws Exception {
        String phone = Backend.newPhone();
        Backend.loggedIn(phone, "secret1");
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        safe.findViewById(R.id.safe_loginpwd_linlayout).performClick();
        AlterLoginActivity alter = Robolectric.buildActivity(AlterLoginActivity.class,
                shadowOf(safe).getNextStartedActivity()).setup().get();
        alterPassword(alter, "secret1", "better2", "better2");
        assertEquals("密码修改成功!", toast());
        assertTrue(alter.isFinishing());

        SharedData.getInstance().logout();
        logIn(phone, "secret1");
        assertEquals("密码错误", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(logIn(phone, "better2")).getResultCode());
    }

    @Test
    public void changeLoginPasswordRefusals() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        AlterLoginActivity alter = Robolectric.buildActivity(AlterLoginActivity.class).setup().get();
        alterPassword(alter, "secret9", "better2", "better2");
        assertEquals("原密码错误", toast());
        assertFalse(alter.isFinishing());
        alterPassword(alter, "secret1", "better2", "better3");
        assertEquals("两次新密码不一样", toast());
        alterPassword(alter, "secret1", "abc", "abc");
        assertEquals("密码长度必须在6-18位之间", toast());
        alterPassword(alter, "", "better2", "better2");
        assertEquals("密码不能为空", toast());
    }

    @Test
    public void setWithdrawalPassword() throws Exception {
        Backend.loggedIn(Backend.newPhone(), "secret1");
        ActivityController<SafeActivity> safeScreen = Robolectric.buildActivity(SafeActivity.class).setup();
        SafeActivity safe = safeScreen.get();
        TextView label = safe.findViewById(R.id.safe_paypwd_text);
        assertEquals("设置提现密码", label.getText().toString());
        safe.findViewById(R.id.safe_paypwd_linlayout).performClick();
        PaypwdActivity first = Robolectric.buildActivity(PaypwdActivity.class,
                shadowOf(safe).getNextStartedActivity()).setup().get();

        type(first, R.id.paypwd_edit, "123456");
        first.findViewById(R.id.paypwd_btn).performClick();
        Intent confirm = shadowOf(first).getNextStartedActivity();
        PaypwdActivity second = Robolectric.buildActivity(PaypwdActivity.class, confirm).setup().get();
        type(second, R.id.paypwd_edit, "123457");
        second.findViewById(R.id.paypwd_btn).performClick();
        assertEquals("两次密码不一致", toast());
        type(second, R.id.paypwd_edit, "123456");
        second.findViewById(R.id.paypwd_btn).performClick();
        settle();

        assertEquals("提现密码设置成功", toast());
        assertEquals(44, shadowOf(second).getResultCode());
        shadowOf(first).receiveResult(confirm, 44, null);
        assertTrue(first.isFinishing());
        safeScreen.pause().resume();
        assertEquals("重置提现密码", label.getText().toString());
    }

    @Test
    public void resetWithdrawalPassword() throws Exception {
        String phone = Backend.newPhone();
        Backend.loggedIn(phone, "secret1");
        setPayPwd("123456");
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class).setup().get();
        safe.findViewById(R.id.safe_paypwd_linlayout).performClick();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                shadowOf(safe).getNextStartedActivity()).setup().get();

        NewPwdActivity reset = checkCode(bind, phone);
        type(reset, R.id.pwd_edit, "12345");
        type(reset, R.id.pwd_edit2, "12345");
        reset.findViewById(R.id.submit_btn).performClick();
        assertEquals("密码长度必须6位", toast());
        type(reset, R.id.pwd_edit, "654321");
        type(reset, R.id.pwd_edit2, "654321");
        reset.findViewById(R.id.submit_btn).performClick();
        settle();
        assertEquals("重置密码成功!", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertTrue(bindReturns(bind, reset));

        // The check is used up: a second reset needs a new code.
        reset = Robolectric.buildActivity(NewPwdActivity.class, new Intent()
                .putExtra("phone", phone).putExtra("withdrawal", "withdrawal")).setup().get();
        type(reset, R.id.pwd_edit, "111111");
        type(reset, R.id.pwd_edit2, "111111");
        reset.findViewById(R.id.submit_btn).performClick();
        settle();
        assertEquals("请先验证手机号", toast());
    }

    @Test
    public void changeBoundPhone() throws Exception {
        String phone = Backend.newPhone();
        Backend.loggedIn(phone, "secret1");
        UnbindPhoneActivity unbind = Robolectric.buildActivity(UnbindPhoneActivity.class).setup().get();
        TextView shown = unbind.findViewById(R.id.phone_tv);
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), shown.getText().toString());
        unbind.findViewById(R.id.bindphone_v).performClick();
        Intent opened = shadowOf(unbind).getNextStartedActivity();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, opened).setup().get();

        String fresh = Backend.newPhone();
        type(bind, R.id.phone_edit, fresh);
        bind.findViewById(R.id.code_btn).performClick();
        settle();
        type(bind, R.id.code_edit, Backend.lastCode(fresh));
        bind.findViewById(R.id.submit_btn).performClick();
        settle();

        assertEquals("绑定新手机成功!", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(fresh, SharedData.getInstance().getString(SharedData._phone));
        shadowOf(unbind).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(fresh.substring(0, 3) + "****" + fresh.substring(7), shown.getText().toString());
        assertTrue(unbind.isFinishing());

        SharedData.getInstance().logout();
        logIn(phone, "secret1");
        assertEquals("该手机号未注册", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(logIn(fresh, "secret1")).getResultCode());
    }

    @Test
    public void forgottenLoginPassword() throws Exception {
        String phone = Backend.newPhone();
        Backend.loggedIn(phone, "secret1");
        SharedData.getInstance().logout();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget_text).performClick();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();

        NewPwdActivity reset = checkCode(bind, phone);
        type(reset, R.id.pwd_edit, "better2");
        type(reset, R.id.pwd_edit2, "better3");
        reset.findViewById(R.id.submit_btn).performClick();
        assertEquals("请确认新密码", toast());
        type(reset, R.id.pwd_edit2, "better2");
        reset.findViewById(R.id.submit_btn).performClick();
        settle();
        assertEquals("重置密码成功!", toast());
        assertTrue(bindReturns(bind, reset));

        logIn(phone, "secret1");
        assertEquals("密码错误", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(logIn(phone, "better2")).getResultCode());
    }

    @Test
    public void phoneCodeRefusals() throws Exception {
        String phone = Backend.newPhone();
        Backend.loggedIn(phone, "secret1");
        String other = Backend.newPhone();
        Backend.loggedIn(other, "secret1");

        // A wrong code does not open the password screen.
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent().putExtra("forget_pwd", true)).setup().get();
        type(bind, R.id.phone_edit, phone);
        type(bind, R.id.code_edit, "000000".equals(Backend.smsCode(phone)) ? "111111" : "000000");
        bind.findViewById(R.id.submit_btn).performClick();
        settle();
        assertEquals("验证码错误", toast());
        assertNull(shadowOf(bind).getNextStartedActivity());
        type(bind, R.id.phone_edit, "1390000");
        bind.findViewById(R.id.code_btn).performClick();
        assertEquals("请输入正确的手机号码", toast());

        // A phone already bound to another user cannot be bound again.
        bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        type(bind, R.id.phone_edit, phone);
        type(bind, R.id.code_edit, Backend.smsCode(phone));
        bind.findViewById(R.id.submit_btn).performClick();
        settle();
        assertEquals("该手机号已注册", toast());
        assertEquals(other, SharedData.getInstance().getString(SharedData._phone));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the screen's request run until its progress dialog closes. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Backend.settle(50);
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static LoginActivity logIn(String phone, String password) throws Exception {
        ShadowToast.reset();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_edit, phone);
        type(login, R.id.login_pwd_edit, password);
        login.findViewById(R.id.login_btn).performClick();
        settle();
        return login;
    }

    private static RegisterActivity register(String phone, String code, String password) throws Exception {
        ShadowToast.reset();
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.phone_edit, phone);
        type(reg, R.id.code_edit, code);
        type(reg, R.id.pwd_edit, password);
        reg.findViewById(R.id.register_btn).performClick();
        settle();
        return reg;
    }

    private static void alterPassword(AlterLoginActivity alter, String old, String pwd, String confirm) throws Exception {
        ShadowToast.reset();
        type(alter, R.id.old_pwd_edit, old);
        type(alter, R.id.new_pwd_edit, pwd);
        type(alter, R.id.two_new_pwd_edit, confirm);
        alter.findViewById(R.id.confrim_alter).performClick();
        settle();
    }

    /** Asks for a code on the bind screen, enters it from the SMS and submits: opens the new password screen. */
    private static NewPwdActivity checkCode(BindPhoneActivity bind, String phone) throws Exception {
        type(bind, R.id.phone_edit, phone);
        bind.findViewById(R.id.code_btn).performClick();
        settle();
        type(bind, R.id.code_edit, Backend.lastCode(phone));
        bind.findViewById(R.id.submit_btn).performClick();
        settle();
        Intent next = shadowOf(bind).getNextStartedActivity();
        assertEquals(phone, next.getStringExtra("phone"));
        return Robolectric.buildActivity(NewPwdActivity.class, next).setup().get();
    }

    private static boolean bindReturns(BindPhoneActivity bind, NewPwdActivity reset) {
        shadowOf(bind).receiveResult(reset.getIntent(), shadowOf(reset).getResultCode(), null);
        return bind.isFinishing();
    }

    private static void setPayPwd(String pwd) throws Exception {
        PaypwdActivity confirm = Robolectric.buildActivity(PaypwdActivity.class, new Intent()
                .putExtra("paypwd", pwd).putExtra("ispaypwd", 2)).setup().get();
        type(confirm, R.id.paypwd_edit, pwd);
        confirm.findViewById(R.id.paypwd_btn).performClick();
        settle();
        assertEquals(44, shadowOf(confirm).getResultCode());
    }
}
